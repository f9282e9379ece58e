/*
 * Implements every callback of OnEvokeResultListener with an empty body. The class is open, so a
 * subclass can override only the results it cares about, and all other results are silently
 * dropped.
 */
package com.fenretix.sdk.wepay.interfaces

import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Status

/**
 * 外部功能调用结果监听
 */
open class OnEvokeResultListenerAdapter : OnEvokeResultListener {

    /**
     * Like every method in this class, it ignores status and cause and returns at once. A subclass
     * that does not override it gets no notice of this result.
     */
    override fun onValidatePasswordResult(status: Status, cause: String) {
    }

    override fun onFirstPasswordResult(status: Status, cause: String) {
    }

    override fun onRedPacketResult(status: Status, cause: String) {
    }

    override fun onAppPayResult(status: Status, cause: String) {
    }

    override fun onOnlinePayResult(status: Status, cause: String) {
    }

    override fun onWithholdingResult(status: Status, cause: String) {
    }

    override fun onTransferResult(status: Status, cause: String) {
    }

    override fun onManualCheckCerResult(status: Status, cause: String) {
    }

    override fun onAutoCheckCerResult(status: Status, cause: String) {
    }

    override fun onVerifyCertResult(status: Status, cause: String) {
    }

    override fun onValueAddedResult(status: Status, cause: String) {
    }

    override fun onAuthPersonResult(status: Status, cause: String) {
    }

    override fun onAccessCardListResult(status: Status, cause: String) {
    }

    override fun onAccessOwnPaycodeResult(status: Status, cause: String) {
    }

    override fun onAccessSafetyResult(status: Status, cause: String) {
    }

    override fun onAccessSafetyOpenFaceResult(status: Status, cause: String) {
    }

    /**
     * Also empty. Overriding it is the only way in this class to receive the AuthType source
     * together with the status and cause.
     */
    override fun onEvokeResult(source: AuthType, status: Status, cause: String) {
    }

    /**
     * This is the last empty default. Overriding it adds recharge handling without touching the
     * other callbacks.
     */
    override fun onRechargeResult(status: Status, cause: String) {
    }
}
