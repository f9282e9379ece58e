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

    override fun pay(api: NetRequester, param: Any) = api.onlinePayConfirm(param)

    // An online order takes its SMS code like an app order; the server has no call of its own.
    override fun submitKaptcha(api: NetRequester, param: Any) = api.apppaySubmitKaptcha(param)
}
