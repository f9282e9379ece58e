/*
 * Declares the setup calls the host app makes: listing the activity classes to register, switching
 * logging and the shuffled keyboard, starting an authorization flow, reading the version, and
 * removing certificates or cached keys. The companion DEFAULTS holds the process-wide state behind
 * these calls. useRandomKeyboard accepts every value in its vetoable check, so it acts as a plain
 * var that starts at false. activityClasses lists the pages that are always compiled in. The two
 * optional-module lists hold only class-name strings, so those modules need not be on the
 * classpath. SdkConfigImpl loads them by reflection and skips any name that fails to load.
 */
package app.pay.flow.chain

import android.app.Activity
import com.fenretix.sdk.wepay.core.permission.FenretixPermissionActivity
import com.fenretix.sdk.wepay.features.payment.ForcePasswordPaymentActivity
import com.fenretix.sdk.wepay.features.payment.ForceScanFacePaymentActivity
import com.fenretix.sdk.wepay.features.payment.OptionalPaymentActivity
import com.fenretix.sdk.wepay.features.validate.ValidatePasswordActivity
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.BiopsyType
import com.fenretix.sdk.wepay.other.liveness.silent.WbxSilentLivenessActivity
import com.fenretix.sdk.wepay.other.liveness.silent.WbxSilentLivenessDialog
import com.fenretix.sdk.wepay.ui.activity.AddBankCardActivity
import com.fenretix.sdk.wepay.ui.activity.AuthImageSourceActivity
import com.fenretix.sdk.wepay.ui.activity.AuthenticationActivity
import com.fenretix.sdk.wepay.ui.activity.AuthenticationPhoneActivity
import com.fenretix.sdk.wepay.ui.activity.BankCardActivity
import com.fenretix.sdk.wepay.ui.activity.BindCardWebActivity
import com.fenretix.sdk.wepay.ui.activity.CameraActivity
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity
import com.fenretix.sdk.wepay.ui.activity.FaceActivity
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity
import com.fenretix.sdk.wepay.ui.activity.H5Activity
import com.fenretix.sdk.wepay.ui.activity.OwnPaycodeActivity
import com.fenretix.sdk.wepay.ui.activity.OwnPaycodeBottomFunctionDialogActivity
import com.fenretix.sdk.wepay.ui.activity.QrcodeDetailActivity
import com.fenretix.sdk.wepay.ui.activity.ResultActivity
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity
import com.fenretix.sdk.wepay.ui.activity.SettingActivity
import com.fenretix.sdk.wepay.ui.activity.UploadIdCardActivity
import com.fenretix.sdk.wepay.ui.activity.UploadIdCardResultActivity
import com.fenretix.sdk.wepay.ui.activity.UserInfoActivity
import kotlin.properties.Delegates

/**
 * SDK配置接口，[DEFAULTS] 中登记SDK内部以及可选模块的[Activity]。
 */
interface SdkConfig {

    /**
     * SDK内部的Activity，以及当前可加载到的可选模块Activity
     */
    fun getActivityClasses(): List<Class<*>>

    /**
     * The interface has no getter for this. SdkConfigImpl writes the value into a shared
     * logEnabled flag, so the setting applies to the whole process and the last call wins.
     */
    fun setLogEnabled(enabled: Boolean)

    /**
     * [type] 活体类型，目前仅支持静态活体
     */
    @Deprecated("活体设置目前仅支持静态活体")
    fun setBiopsyType(type: BiopsyType)

    /**
     * SdkConfigImpl gives this, like setBiopsyType, an empty body. The map is neither read nor
     * changed, so calling this has no effect. The auth type that takes effect is the one passed to
     * each startAuth call.
     */
    @Deprecated("目前暂不提供该功能")
    fun setAuthTypes(map: MutableMap<AuthType, Boolean>)

    /**
     * [merchantId] 商户编号
     * [walletId] 钱包ID
     * [token] 请求令牌
     * [bizCode] 授权类型
     * [requestId] 请求号
     */
    fun startAuth(merchantId: String, walletId: String, token: String, bizCode: AuthType, requestId: String)

    /**
     * [useRandomKeyboard] 是否需要使用乱序键盘，默认[false]
     */
    fun setUseRandomKeyboard(useRandomKeyboard: Boolean)

    /**
     * 获取当前版本号
     */
    fun getVersion(): String

    /**
     * @param walletId 用户自己的标识
     */
    fun deleteCert(walletId: String): Map<String, Any>

    /**
     * 清除密钥缓存
     */
    fun clearKeyMeta()

    /**
     * 默认设置
     */
    companion object DEFAULTS {

        /**
         * 是否使用随机键盘，每次修改都会被接受
         */
        var useRandomKeyboard by Delegates.vetoable(false) { _, _, _ -> true }

        /**
         * 可选的Services模块中的Activity类名
         */
        val servicesActivityNames = arrayListOf("com.payeasenet.service.sdk.ui.activity.ServicesWebActivity")

        /**
         * 可选的Integrations模块中的Activity类名
         */
        val integrationActivityNames = arrayListOf(
            "com.payeasenet.sdk.integrations.ui.activity.IntegrationVerifyActivity",
            "com.payeasenet.sdk.integrations.ui.activity.IntegrationResultActivity",
            "com.payeasenet.sdk.integrations.ui.activity.IntegrationRedDetailsActivity",
            "com.payeasenet.sdk.integrations.ui.activity.IntegrationTransDetailActivity",
            "com.payeasenet.sdk.integrations.ui.activity.IntegrationTransRecordActivity",
            "com.payeasenet.sdk.integrations.ui.activity.IntegrationHomeActivity",
            "com.payeasenet.sdk.integrations.ui.activity.IntegrationWithDrawActivity",
            "com.payeasenet.sdk.integrations.ui.activity.IntegrationRechargeActivity",
        )

        /**
         * SDK内部的Activity
         */
        val activityClasses = arrayListOf<Class<out Activity>>(
            BankCardActivity::class.java,//绑卡记录
            CertificateActivity::class.java,//数字证书页面
            AuthenticationActivity::class.java,//认证信息
            SettingActivity::class.java,
            SetPwdActivity::class.java,
            FindPasswordActivity::class.java,//找回密码页面
            CheckPwdActivity::class.java,//校验密码页面
            AddBankCardActivity::class.java,//添加银行卡页面
            AuthenticationPhoneActivity::class.java,//填写手机号页面
            H5Activity::class.java,//H5页面
            ResultActivity::class.java,//结果页面
            FaceActivity::class.java,//人脸验证页面
            WbxSilentLivenessActivity::class.java,
            WbxSilentLivenessDialog::class.java,
            BindCardWebActivity::class.java,//绑卡web页面
            UploadIdCardActivity::class.java,//上传身份证页面
            UploadIdCardResultActivity::class.java,//上传身份证结果页面
            UserInfoActivity::class.java,
            CameraActivity::class.java,//拍照页面
            ForcePasswordPaymentActivity::class.java,
            ForceScanFacePaymentActivity::class.java,
            OptionalPaymentActivity::class.java,
            ValidatePasswordActivity::class.java,
            FenretixPermissionActivity::class.java,
            AuthImageSourceActivity::class.java,
            QrcodeDetailActivity::class.java,
            OwnPaycodeActivity::class.java,
            OwnPaycodeBottomFunctionDialogActivity::class.java
        )
    }
}
