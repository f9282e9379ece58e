package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.biz.kernel.BasePaymentBizService

class PaymentFlowService : BasePaymentBizService() {
    override fun accept(processor: BizProcessor) {
        // Base payment handling runs before processTopUp. The cast throws if processor is not a
        // BizChainProcessor.
        super.accept(processor)
        (processor as BizChainProcessor).processTopUp(this)
    }

    override fun pay(api: NetRequester, param: Any) = api.deposit(param)

    override fun submitKaptcha(api: NetRequester, param: Any) = api.rechargeSubmitKaptcha(param)
}
