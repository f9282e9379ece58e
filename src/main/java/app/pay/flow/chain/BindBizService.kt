package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.biz.kernel.BasePaymentBizService

class BindBizService : BasePaymentBizService() {
    /**
     * Base payment handling runs before processTransfer. The cast throws if processor is not a
     * BizChainProcessor.
     */
    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processTransfer(this)
    }

    override fun pay(api: NetRequester, param: Any) = api.transfer(param)

    override fun submitKaptcha(api: NetRequester, param: Any) = api.transferSubmitKaptcha(param)
}
