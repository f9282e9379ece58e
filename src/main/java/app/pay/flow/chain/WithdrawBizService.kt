package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.biz.kernel.BasePaymentBizService

class WithdrawBizService: BasePaymentBizService() {
    /**
     * Base payment handling runs before processWithdraw. The cast throws if processor is not a
     * BizChainProcessor.
     */
    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processWithdraw(this)
    }

    // A withdrawal goes out through the transfer calls; the server has none of its own.
    override fun pay(api: NetRequester, param: Any) = api.transfer(param)

    override fun submitKaptcha(api: NetRequester, param: Any) = api.transferSubmitKaptcha(param)
}
