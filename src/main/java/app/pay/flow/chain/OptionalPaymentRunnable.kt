/*
 * When run, opens the optional payment screen from the shared application context, passing the
 * stream id and the biz node's code so the screen joins that flow.
 */
package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.biz.kernel.BasePaymentBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.features.payment.OptionalPaymentActivity

class OptionalPaymentRunnable(
    val service: BasePaymentBizService,
    val streamId: Int,
    val bizContext: BizNode,
) : Runnable {

    override fun run() {
        OptionalPaymentActivity.start(FenretixContextHelper.getContext(), streamId, bizContext.bizCode)
    }
}
