package com.fenretix.sdk.wepay.core.biz.kernel

import android.app.Activity
import app.pay.flow.chain.BizNode
import app.pay.flow.chain.ForcePasswordPaymentRunnable
import app.pay.flow.chain.ForceScanFacePaymentRunnable
import app.pay.flow.chain.OptionalPaymentRunnable
import com.fenretix.sdk.wepay.features.payment.ForcePasswordPaymentActivity
import com.fenretix.sdk.wepay.features.payment.ForceScanFacePaymentActivity
import com.fenretix.sdk.wepay.features.payment.OptionalPaymentActivity
import com.fenretix.sdk.wepay.net.bean.PayAuthType
import com.fenretix.sdk.wepay.net.bean.Status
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
        paymentResultCallback?.invoke(status, cause)
    }

    override fun start(type: Int, biz: BizNode) {
        super.start(type, biz)
        UserBehaviorTrackService.point(bizEventType.name, "唤起收银台支付页面")
        mainHandler.post(
            when (biz.evoke.payAuthType) {
                PayAuthType.FORCE_PAY_PASSWORD -> ForcePasswordPaymentRunnable(this, type, biz)
                PayAuthType.FORCE_SCAN_FACE -> ForceScanFacePaymentRunnable(this, type, biz)
                else -> OptionalPaymentRunnable(this, type, biz)
            }
        )
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        if (activity.isDestroyed) return
        when (activity) {
            is ForcePasswordPaymentActivity -> activity.setOnHandleBizResultListener(this)
            is ForceScanFacePaymentActivity -> activity.setOnHandleBizResultListener(this)
            is OptionalPaymentActivity -> activity.setOnHandleBizResultListener(this)
        }
    }
}
