package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.biz.kernel.BasePaymentBizService

class PaymentProcessorBizService : BasePaymentBizService() {
    /**
     * Any processor other than a BizChainProcessor fails with ClassCastException after the base
     * accept runs.
     */
    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processOrderPayment(this)
    }
}
