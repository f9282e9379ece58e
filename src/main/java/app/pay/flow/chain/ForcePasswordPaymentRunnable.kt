/*
 * When run, opens the forced-password payment screen from the shared application context, passing
 * the stream id and the biz node's code so the screen joins that flow.
 */
package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.biz.kernel.BasePaymentBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.features.payment.ForcePasswordPaymentActivity

class ForcePasswordPaymentRunnable(
    val service: BasePaymentBizService,
    val streamId: Int,
    val bizContext: BizNode,
) : Runnable {

    override fun run() {
        ForcePasswordPaymentActivity.start(FenretixContextHelper.getContext(), streamId, bizContext.bizCode)
    }
}
