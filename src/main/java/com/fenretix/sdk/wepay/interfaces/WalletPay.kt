/*
 * WalletPay is the SDK's single public entry point: the host app configures it through the
 * setters, then calls evoke to start a flow. Most calls look up a SdkConfig or DialogConfig from
 * the ApiServices.services registry and cast it, so those services must be registered before any
 * method that uses them runs. evoke checks its arguments in a fixed order and reports the first
 * failure to the listener on the main thread, or registers the listener with StatsReporter and
 * hands off to SdkConfig.startAuth. Many methods first record a UserBehaviorTrackService point.
 * Settings written here are shared: EnvironmentSettings, the vetoable password type and
 * StatsReporter's listener set.
 */
package com.fenretix.sdk.wepay.interfaces

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import com.fenretix.sdk.wepay.base.extentions.empty
import com.fenretix.sdk.wepay.base.extentions.isNull
import com.fenretix.sdk.wepay.base.extentions.kUiHandler
import com.fenretix.sdk.wepay.constant.FenretixConstants
import com.fenretix.sdk.wepay.constant.FenretixConstants.Environment.DEV
import com.fenretix.sdk.wepay.constant.FenretixConstants.Environment.PRO
import com.fenretix.sdk.wepay.constant.FenretixConstants.Environment.QA
import com.fenretix.sdk.wepay.constant.FenretixConstants.Environment.UAT
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.core.meta.KeyMeta
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.BiopsyType
import com.fenretix.sdk.wepay.net.bean.PayAuthType
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.bean.ToolBarBackColorStyle
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate
import com.fenretix.sdk.wepay.platform.decoration.WidgetDecoration
import com.fenretix.sdk.wepay.platform.decoration.impl.WidgetDecorationImpl
import com.fenretix.sdk.wepay.utlis.DebugLogUtils
import com.fenretix.sdk.wepay.utlis.PLogUtil
import com.fenretix.tracker.NetworkBehaviorTrackService
import com.fenretix.tracker.UserBehaviorTrackService
import app.pay.flow.chain.DialogConfig
import app.pay.flow.chain.StatsReporter
import app.pay.flow.chain.LoadingDialogHelper
import app.pay.flow.chain.ApiServices
import app.pay.flow.chain.SdkConfig
import java.util.Locale
import kotlin.properties.Delegates

/*
    描述：支付入口
*/

object WalletPay {
    // 仅在新值与旧值不同且不为UNKNOWN时才会更新
    private var  sDefaultValidatePasswordType by Delegates.vetoable(PayAuthType.PAY_PASSWORD) { _, old, new ->
        new!=old&&new!=PayAuthType.UNKNOWN
    }

    /*
     * 清除钱包缓存
     */
    @JvmStatic
    fun clearWalletCache() {
        // The tracking point is recorded first, then SdkConfig.clearKeyMeta does the actual
        // clearing.
        UserBehaviorTrackService.point("清除钱包缓存")
        (ApiServices.services[SdkConfig::class.java] as SdkConfig).clearKeyMeta()
    }

    /**
     * 删除证书
     * @param merchantId 商户号
     * @param walletId 钱包id
     */
    @JvmStatic
    fun deleteCert(merchantId: String, walletId: String):Map<String,Any> {
        // The deletion is keyed by walletId alone, and the map SdkConfig returns goes back to the
        // caller as it is.
        UserBehaviorTrackService.point(null, "删除证书", mutableMapOf("walletId" to walletId))
        return (ApiServices.services[SdkConfig::class.java] as SdkConfig).deleteCert(walletId)
    }

    /**
     * 支付入口
     * @param merchantId 商户id
     * @param walletId 钱包id
     * @param token 业务流程的token
     * @param source 支付的业务场景
     * @param listener 支付结果
     * @param requestId 业务流水id
     */
    @JvmStatic
    @JvmOverloads
    fun evoke(merchantId: String, walletId: String, token: String, source: AuthType, listener: OnEvokeResultListener? = null, requestId: String = String.empty()) {
        // Tracking happens before any validation, so rejected calls are still recorded under
        // source.name.
        UserBehaviorTrackService.point(source.name, "期望唤起业务")

        // Checks run top to bottom and only the first match fires. For example, a blank merchantId
        // together with a blank token reports only the merchant error.
        when {
            // This branch only logs. The listener is never called here.
            source.isNull() -> {
                //权限类型不能为空
                PLogUtil.e("业务终止：钱包初始化失败,检查你设置的参数是否正确")
            }
            // isBlank also rejects whitespace-only values such as "  ", not just "".
            merchantId.isBlank() -> {
                //商户号不能为空
                PLogUtil.e("业务终止：钱包初始化失败,商户编号不能为空")
                listener?.let {
                    // On the main thread the result is dispatched at once. Otherwise it is posted
                    // through kUiHandler so the listener is not called from the caller's thread.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        StatsReporter.dispatchResultToListener(it, source, Status.FAIL, "钱包初始化失败,商户编号不能为空")

                    } else {
                        kUiHandler.apply {
                            // removeCallbacksAndMessages(null) drops every pending callback and
                            // message on this handler, not only earlier results from this method,
                            // before the new one is posted.
                            removeCallbacksAndMessages(null)
                            post {
                                StatsReporter.dispatchResultToListener(it, source, Status.FAIL, "钱包初始化失败,商户编号不能为空")

                            }
                        }
                    }
                }
            }
            // Same pattern as the merchant check: log, then dispatch FAIL directly or through
            // kUiHandler.
            walletId.isBlank() -> {
                //钱包id为空
                PLogUtil.e("业务终止：钱包初始化失败,钱包id不能为空")
                listener?.let {
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        StatsReporter.dispatchResultToListener(it, source, Status.FAIL, "钱包初始化失败,钱包id不能为空")

                    } else {
                        kUiHandler.apply {
                            removeCallbacksAndMessages(null)
                            post {
                                StatsReporter.dispatchResultToListener(it, source, Status.FAIL, "钱包初始化失败,钱包id不能为空")
                            }
                        }
                    }
                }
            }
            // A blank token fails only for sources other than MANUAL_CHECK_CER, AUTH_PERSON and
            // ACCESS_OWN_PAYCODE. For example, AUTH_PERSON with token "" reaches the else branch,
            // while any other source with "" stops here.
            token.isBlank() && source != AuthType.MANUAL_CHECK_CER && source != AuthType.AUTH_PERSON && source != AuthType.ACCESS_OWN_PAYCODE -> {
                //token为空
                PLogUtil.e("业务终止：钱包初始化失败,token不能为空")
                listener?.let {
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        StatsReporter.dispatchResultToListener(it, source, Status.FAIL, "钱包初始化失败,token不能为空")
                    } else {
                        kUiHandler.apply {
                            removeCallbacksAndMessages(null)
                            post {
                                StatsReporter.dispatchResultToListener(it, source, Status.FAIL, "钱包初始化失败,token不能为空")
                            }
                        }
                    }
                }
            }
            else -> {
                // Arguments are logged only when the environment setting is open, and the token is
                // always masked.
                if (FenretixConstants.EnvironmentSettings.isOpen()) {
                    DebugLogUtils.i("merchantId=$merchantId, walletId=$walletId, token=***, source=$source")
                }
                // The listener is added before startAuth so results reported during the flow reach
                // it. The failure branches above dispatch directly and never add it.
                listener?.let { StatsReporter.addListener(it) }
                (ApiServices.services[SdkConfig::class.java] as SdkConfig).startAuth(
                        merchantId,
                        walletId, token, source,requestId)
            }
        }
    }

    /**
     * With no walletId the check uses KeyMeta's currentRequireId(); otherwise it uses the given
     * walletId. merchantId does not affect the result.
     */
    @JvmStatic
    @JvmOverloads
    fun existsPrivateKeyCerFile(merchantId: String? = null, walletId: String? = null) = if (walletId == null)
            KeyMeta.instance.run { validateKeyFile(currentRequireId()) }
        else
            KeyMeta.instance.validateKeyFile(walletId)

    /**
     * Stays PAY_PASSWORD until setDefaultValidatePasswordType passes a different value that is not
     * UNKNOWN.
     */
    @JvmStatic
    val currentDefaultValidatePasswordType: PayAuthType
        get() = sDefaultValidatePasswordType

    /**
     * 获取业务流中自定义对象
     */
    @JvmStatic
    val resultObject
        get() = FenretixContextHelper.resultObject

    /**
     * The version string comes from SdkConfig, so this call also needs the registry populated.
     */
    @JvmStatic
     fun getSdkVersion() = (ApiServices.services[SdkConfig::class.java] as SdkConfig).getVersion()

    /**
     * 获取不需要屏幕适配类的列表
     */
    @JvmStatic
    fun notRequiredScreenAdaptList() = (ApiServices.services[SdkConfig::class.java] as SdkConfig).getActivityClasses()

    /**
     * 设置活体认证方式
     *
     * @param type 活体认证方式
     */
    @JvmStatic
    @Deprecated(message = "设置活体认证方案,已废弃")
    fun setBiopsy(type: BiopsyType) {
        (ApiServices.services[SdkConfig::class.java] as SdkConfig).setBiopsyType(type)
    }

    /**
     * 设置证书存储目录
     * @param dir 证书存储目录
     */
    @JvmStatic
    fun setCertificateDirectory(dir: String) {
        // The directory is recorded and stored without any check on the path.
        UserBehaviorTrackService.point(null, "设置Cer证书目录", mutableMapOf("dir" to dir))
        // Written to shared EnvironmentSettings, so it applies to every later certificate
        // operation that reads it.
        FenretixConstants.EnvironmentSettings.certificateDirectory=dir

    }

    /**
     * Builds decorations from color strings and reuses the same DialogConfig setter as
     * setWidgetDecoration.
     */
    @JvmStatic
    @Deprecated(message = "设置button与toolbar颜色, 已废弃")
    fun setColor(
            buttonColor: String, toolBarColor: String, buttonTextColor: String, toolBarTextColor: String
    ) {
        (ApiServices.services[DialogConfig::class.java] as DialogConfig).also {
            // The call replaces the decorations with a two-entry list, BUTTON and TITLE_BAR, each
            // pairing a background color with a text color.
            it.setWidgetDecorations(mutableListOf(
                    WidgetDecorationImpl(WidgetCate.BUTTON, buttonColor, buttonTextColor),//按钮
                    WidgetDecorationImpl(WidgetCate.TITLE_BAR, toolBarColor, toolBarTextColor)//toolbar
            ))
        }
    }

    /**
     * @param clz 自定义Loading的类
     */
    @JvmStatic
    fun setCustomLoading(clz: Class<out AlertDialog>) {
        (ApiServices.services[DialogConfig::class.java] as DialogConfig).setLoadingClass(clz)
    }

    /**
     * 设置是否为调试模式
     * @param isDebug 是否为调试模式
     */
    @JvmStatic
    fun setDebug(
        isDebug: Boolean
    ) {
        (ApiServices.services[SdkConfig::class.java] as SdkConfig).setLogEnabled(isDebug)
    }

    /**
     * 设置确认支付默认密码类型
     */
    @JvmStatic
    fun setDefaultValidatePasswordType(type: PayAuthType) {
        // The tracking point records the requested type even if the delegate then rejects it.
        UserBehaviorTrackService.point(null, "设置确认支付默认值", mutableMapOf("type" to type))
        // The assignment goes through the vetoable delegate. For example, passing UNKNOWN, or the
        // current value, leaves currentDefaultValidatePasswordType unchanged.
        sDefaultValidatePasswordType = type
    }

    /**
     * 设置环境
     * @param environment pro/qa/dev/uat 默认pro
     */
    @JvmStatic
    @JvmOverloads
    fun setEnvironment(environment: String="pro") {
        UserBehaviorTrackService.point(null, "设置环境", mutableMapOf("environment" to environment))
        // Matching ignores case: "qa" becomes "QA" and maps to QA. Any unmatched input, such as
        // "test" or "", falls back to PRO.
        FenretixConstants.EnvironmentSettings.environment= when(environment.uppercase(Locale.getDefault())){
            DEV.name -> DEV
            QA.name -> QA
            UAT.name -> UAT
            else -> PRO
        }
    }

    /**
     * The input map is copied into a mutable map before it goes to SdkConfig.setAuthTypes.
     */
    @JvmStatic
    @Deprecated(message = "设置余额支付模式,已废弃")
    fun setOnlySupportBalance(map: Map<AuthType, Boolean>) {
        (ApiServices.services[SdkConfig::class.java] as SdkConfig).setAuthTypes(map.toMutableMap())
    }

    /**
     * 随机数字键盘
     * @param random 随机数字键盘
     */
    @JvmStatic
    fun setRandomKeyboard(random: Boolean) {
        // Records the choice, then SdkConfig applies it to later keyboards.
        UserBehaviorTrackService.point(null, "设置随机数字键盘", mutableMapOf("random" to random))
        (ApiServices.services[SdkConfig::class.java] as SdkConfig).setUseRandomKeyboard(random)
    }

    /**
     * title 背景色
     */
    @JvmStatic
    fun setToolBarBackImg(style: ToolBarBackColorStyle) {
        (ApiServices.services[DialogConfig::class.java] as DialogConfig).setToolBarBackColorStyle(style)
    }

    /**
     * 设置组件装饰
     */
    @JvmStatic
    fun setWidgetDecoration(list:List<WidgetDecoration>){
        (ApiServices.services[DialogConfig::class.java] as DialogConfig).setWidgetDecorations(list)
    }


    /**
     * Registers a listener without starting a flow. It goes into the same StatsReporter set that
     * evoke adds to.
     */
    @JvmStatic
    fun addOnEvokeResultListener(listener: OnEvokeResultListener) {
        // A listener added here receives results from evoke calls that passed no listener of their
        // own.
        StatsReporter.addListener(listener)
    }

    /**
     * 清楚打点记录
     */
    @JvmStatic
    fun clearTrackPointRecord() {
        // Both the network and the user-behavior track records are cleared, one after the other.
        NetworkBehaviorTrackService.clearRecord()
        UserBehaviorTrackService.clearRecord()
    }

    /**
     * Delegates to LoadingDialogHelper with the given activity so its loading dialog is handled
     * there.
     */
    @JvmStatic
    fun dismissLoading(activity: Activity){
        LoadingDialogHelper.onDestroyActivity(activity)
    }

    /**
     * The device number is whatever KeyMeta.getDeviceMachineId returns.
     */
    @JvmStatic
    fun getDeviceNumber() = KeyMeta.instance.getDeviceMachineId()

    /**
     * The counterpart of addOnEvokeResultListener. It also removes listeners that evoke
     * registered.
     */
    @JvmStatic
    fun removeOnEvokeResultListener(listener: OnEvokeResultListener) {
        StatsReporter.removeListener(listener)
    }
}
