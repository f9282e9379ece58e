/*
 * Implements SdkConfig by forwarding each call to shared state or helpers. Flags are written to
 * SdkConfig.DEFAULTS and to the logging flag. startAuth turns the public AuthType into an internal
 * biz code and passes it to the BizApi registered in ApiServices. Certificate and key calls go to
 * KeyMeta. getActivityClasses builds a new list on each call from the built-in classes plus
 * whichever optional-module classes resolveClasses can load.
 */
package app.pay.flow.chain

import com.fenretix.sdk.wepay.constant.FenretixConstants
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.core.meta.KeyMeta
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.BiopsyType
import com.fenretix.sdk.wepay.utlis.DebugLogUtils

internal class SdkConfigImpl : SdkConfig {

    /**
     * [type] 活体类型，目前仅支持静态活体
     */
    override fun setBiopsyType(type: BiopsyType) {}

    /**
     * Empty body: the map is neither stored nor read.
     */
    override fun setAuthTypes(map: MutableMap<AuthType, Boolean>) { }

    /**
     * The registry must hold a BizApi, or the cast throws. The when has no else, so a new
     * AuthType fails to compile until it is mapped here.
     */
    override fun startAuth(merchantId: String, walletId: String, token: String, bizCode: AuthType, requestId: String) {
        (ApiServices.services[BizApi::class.java] as BizApi).startBizRequest(merchantId, walletId, token,
            bizCode = when(bizCode) {
                // Each AuthType maps to the biz code with the same name, except FIRSTSET_PASSWORD,
                // which maps to SETUP_PAY_PASSWORD, and ACCESS_SAFETY_OPEN_FACE, which maps to
                // CHECK_SAFE_SCAN_FACE.
                AuthType.FIRSTSET_PASSWORD        ->   FenretixBizCode.SETUP_PAY_PASSWORD
                AuthType.ACCESS_SAFETY_OPEN_FACE->  FenretixBizCode.CHECK_SAFE_SCAN_FACE
                AuthType.ACCESS_SAFETY      ->   FenretixBizCode.ACCESS_SAFETY
                AuthType.ACCESS_CARDlIST    ->   FenretixBizCode.ACCESS_CARDlIST
                AuthType.ACCESS_OWN_PAYCODE ->   FenretixBizCode.ACCESS_OWN_PAYCODE
                AuthType.VERIFY_CERT        ->   FenretixBizCode.VERIFY_CERT
                AuthType.RECHARGE           ->   FenretixBizCode.RECHARGE
                AuthType.TRANSFER           ->   FenretixBizCode.TRANSFER
                AuthType.WITHHOLDING        ->   FenretixBizCode.WITHHOLDING
                AuthType.REDPACKET          ->   FenretixBizCode.REDPACKET
                AuthType.ONLINEPAY          ->   FenretixBizCode.ONLINEPAY
                AuthType.VALUE_ADDED        ->   FenretixBizCode.VALUE_ADDED
                AuthType.VALIDATE_PASSWORD  ->   FenretixBizCode.VALIDATE_PASSWORD
                AuthType.APP_PAY            ->   FenretixBizCode.APP_PAY
                AuthType.MANUAL_CHECK_CER   ->   FenretixBizCode.MANUAL_CHECK_CER
                AuthType.AUTO_CHECK_CER     ->   FenretixBizCode.AUTO_CHECK_CER
                AuthType.AUTH_PERSON        ->   FenretixBizCode.AUTH_PERSON
            }, requestId
        )
    }

    /**
     * [useRandomKeyboard] 是否需要使用乱序键盘，默认[false]
     */
    override fun setUseRandomKeyboard(useRandomKeyboard: Boolean) {
        SdkConfig.DEFAULTS.useRandomKeyboard = useRandomKeyboard
    }

    override fun setLogEnabled(enabled: Boolean) {
        // This is a shared flag, so the change applies process-wide, not only to this instance.
        FenretixConstants.logEnabled = enabled
    }

    /**
     * SDK内部的Activity，以及当前可加载到的可选模块Activity
     */
    override fun getActivityClasses(): List<Class<*>> {
        val classes = ArrayList<Class<*>>()

        // The result comes in a fixed order: built-in classes first, then integration-module
        // classes, then services-module classes. An optional module that is missing from the build
        // adds nothing.
        classes.addAll(SdkConfig.DEFAULTS.activityClasses)
        classes.addAll(resolveClasses(SdkConfig.DEFAULTS.integrationActivityNames))
        classes.addAll(resolveClasses(SdkConfig.DEFAULTS.servicesActivityNames))

        return classes
    }

    /**
     * Loads each name with Class.forName and keeps only the ones that load. A name that throws is
     * logged as a warning and skipped, so the result can be shorter than the input, and is empty
     * for an empty list. Example: if the services module is absent, its single name fails and an
     * empty list is returned.
     */
    internal fun resolveClasses(list: List<String>): List<Class<*>> {
        val classes = ArrayList<Class<*>>()

        for (path in list) {
            var cls: Class<*>?
            try {
                cls = Class.forName(path)
            } catch (e: Exception) {
                DebugLogUtils.w("Class Not Found -> $path")
                cls = null
            }

            if (cls != null) {
                classes.add(cls)
            }
        }
        return classes
    }

    /**
     * 版本
     */
    override fun getVersion(): String {
        return "1.1.7"
    }

    /**
     * [walletId] 用户标识
     */
    override fun deleteCert(walletId: String): Map<String, Any> {
        // Returns the map from KeyMeta.deleteCert unchanged.
        return KeyMeta.deleteCert(walletId)
    }

    /**
     * 清除密钥缓存
     */
    override fun clearKeyMeta() {
        KeyMeta.clear()
    }
}
