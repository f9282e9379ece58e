package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.biz.kernel.BasePaymentBizService

class TransferBizService : BasePaymentBizService() {
    /**
     * Base payment handling runs before processAppPay. The cast throws if processor is not
     * a BizChainProcessor.
     */
    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processAppPay(this)
    }

    override fun pay(api: NetRequester, param: Any) = api.onAppPayConfirm(param)

    override fun submitKaptcha(api: NetRequester, param: Any) = api.apppaySubmitKaptcha(param)
}
