package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.biz.kernel.BasePaymentBizService

class QueryBizService : BasePaymentBizService() {
    override fun accept(processor: BizProcessor) {
        // Base payment handling runs before processRedPacket. The cast throws if processor is not
        // a BizChainProcessor.
        super.accept(processor)
        (processor as BizChainProcessor).processRedPacket(this)
    }

    override fun pay(api: NetRequester, param: Any) = api.redEnvelope(param)

    override fun submitKaptcha(api: NetRequester, param: Any) = api.redpacketSubmitKaptcha(param)
}
