/*
 * Adds payment-level reporting to a flow step. The payment page is chosen by the evoke's
 * payAuthType and posted to the main thread, and each payment page that comes to front is wired to
 * this service. The payment's result goes to its own callback and to ResultActivity.outcomes, kept
 * apart from the step's outcome. finishPayment splices a result node into the chain before ending
 * the step.
 */
package com.fenretix.sdk.wepay.core.biz.kernel

import android.app.Activity
import app.pay.flow.chain.BizNode
import app.pay.flow.chain.ForcePasswordPaymentRunnable
import app.pay.flow.chain.ForceScanFacePaymentRunnable
import app.pay.flow.chain.NetRequester
import app.pay.flow.chain.OptionalPaymentRunnable
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.domain.bean.PaymentResultBean
import com.fenretix.sdk.wepay.domain.bean.SubmitKaptchaBean
import com.fenretix.sdk.wepay.features.payment.ForcePasswordPaymentActivity
import com.fenretix.sdk.wepay.features.payment.ForceScanFacePaymentActivity
import com.fenretix.sdk.wepay.features.payment.OptionalPaymentActivity
import com.fenretix.sdk.wepay.net.bean.PayAuthType
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.ui.activity.ResultActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * A cashier step: opens the payment page for the way the order must be confirmed (password, face
 * or the person's choice) and reports the payment's result apart from the step's.
 */
abstract class BasePaymentBizService : BaseBizService() {

    private var paymentResultCallback: ((Status, String) -> Int)? = null

    fun setPaymentResultCallback(callback: (Status, String) -> Int) {
        paymentResultCallback = callback
    }

    /** The payment's own result, as the host is told it. */
    fun reportPaymentResult(status: Status, cause: String) {
        // Does nothing when no callback has been set.
        paymentResultCallback?.invoke(status, cause)
    }

    /** Pays the order: token, bindCardId (BALANCE for the balance) and password unless paid by face. */
    abstract fun pay(api: NetRequester, param: Any): Either<Failure, PaymentResultBean>

    /** Brings the SMS code (token, kaptcha) of an order the server holds for one. */
    abstract fun submitKaptcha(api: NetRequester, param: Any): Either<Failure, SubmitKaptchaBean>

    /**
     * The payment has ended: the host hears its result, and the flow goes on to the result page,
     * which shows it until the person closes it.
     */
    fun finishPayment(status: Status, cause: String) {
        reportPaymentResult(status, cause)
        // Splices a result node after the current one. It is built with the current node's evoke,
        // its next and the current node itself; then the old next's prev and the current node's
        // next both point to it, so A then B becomes A, result, B. Without a node no result page
        // is added.
        node?.let {
            val result = BizNode(FenretixBizCode.ACCESS_EVOKE_RESULT, it.evoke, it.next, it)
            result.keepPage = true
            it.next?.prev = result
            it.next = result
        }
        // Keyed by stream id and written before the step ends, so the entry is there when the flow
        // reaches the result node.
        ResultActivity.outcomes[streamId] = status to cause
        // The step counts as successful whatever the payment status; that status travels only
        // through the callback and outcomes.
        resultHandler(HandlerType.SUCCESSFUL, Failure.NullFailure)
    }

    /** A step that ends otherwise (the person left the page) ends the payment with its cause. */
    override fun onBizResult(type: HandlerType, failure: Failure) {
        // finishPayment already reports successful ends, so only other ends report here, with the
        // failure's own status and cause.
        if (type != HandlerType.SUCCESSFUL) reportPaymentResult(failure.status, failure.cause)
        super.onBizResult(type, failure)
    }

    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)
        // Tracking point under the step's code name.
        UserBehaviorTrackService.point(bizEventType.name, "唤起收银台支付页面")
        // The server's payAuthType, else WalletPay.setDefaultValidatePasswordType's: PAY_PASSWORD
        // offers the face check beside the password only when the wallet has face pay open.
        val faceOpen = biz.evoke.bizPlus?.walletSafety?.faceScanSwitch == "OPEN"
        // Posted because pages must open on the main thread. Example: PAY_PASSWORD or UNKNOWN with
        // faceScanSwitch OPEN gives the optional runnable, and with any other switch value the
        // forced-password one. Every type not listed gets the optional runnable.
        mainHandler.post(
            when (biz.evoke.payAuthType) {
                PayAuthType.FORCE_PAY_PASSWORD -> ForcePasswordPaymentRunnable(this, streamId, biz)
                PayAuthType.FORCE_SCAN_FACE -> ForceScanFacePaymentRunnable(this, streamId, biz)
                PayAuthType.PAY_PASSWORD, PayAuthType.UNKNOWN ->
                    if (faceOpen) OptionalPaymentRunnable(this, streamId, biz) else ForcePasswordPaymentRunnable(this, streamId, biz)
                else -> OptionalPaymentRunnable(this, streamId, biz)
            }
        )
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        // A destroyed page gets no listener.
        if (activity.isDestroyed) return
        // Each payment page is wired as it comes to front, so its outcome lands in onBizResult
        // here.
        when (activity) {
            is ForcePasswordPaymentActivity -> activity.setOnHandleBizResultListener(this)
            is ForceScanFacePaymentActivity -> activity.setOnHandleBizResultListener(this)
            is OptionalPaymentActivity -> activity.setOnHandleBizResultListener(this)
        }
    }
}
