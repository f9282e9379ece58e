/*
 * Declares the callbacks through which the results of externally invoked wallet functions are
 * reported to the caller. Each callback receives a Status and a cause string. A class that
 * implements this interface directly must override every callback. Extending
 * OnEvokeResultListenerAdapter instead lets it override only the callbacks it needs.
 */
package com.fenretix.sdk.wepay.interfaces

import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Status

/**
 * 外部功能调用结果监听
 */
interface OnEvokeResultListener {

    fun onValidatePasswordResult(status: Status, cause: String)  //校验密码结果

    fun onFirstPasswordResult(status: Status, cause: String)  //设置密码结果

    fun onRedPacketResult(status: Status, cause: String)  //红包结果

    fun onAppPayResult(status: Status, cause: String)  //App 支付结果

    fun onOnlinePayResult(status: Status, cause: String)  //在线支付结果

    fun onWithholdingResult(status: Status, cause: String)  //代扣结果

    fun onTransferResult(status: Status, cause: String)  //转账结果

    fun onManualCheckCerResult(status: Status, cause: String)  //手动校验页面

    fun onAutoCheckCerResult(status: Status, cause: String) //自动校验页面

    fun onVerifyCertResult(status: Status, cause: String) //鉴权认证页面

    fun onValueAddedResult(status: Status, cause: String) //增值服务页面

    fun onAuthPersonResult(status: Status, cause: String) //实名认证页面

    fun onAccessCardListResult(status: Status, cause: String)  //卡列表页面

    fun onAccessOwnPaycodeResult(status: Status, cause: String)  //收款码页面

    fun onAccessSafetyResult(status: Status, cause: String)  //安全设置页面

    fun onAccessSafetyOpenFaceResult(status: Status, cause: String)  //开通刷脸页面

    /**
     * This is the only callback that also receives an AuthType source. One implementation can
     * therefore branch on the source to handle several kinds of call in a single method.
     */
    fun onEvokeResult(source: AuthType, status: Status, cause: String)  //调用结果
    fun onRechargeResult(status: Status, cause: String)  //充值结果
}
