package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService

/**
 * 不做任何操作
 */
class NoopBizService: BaseBizService() {
    /**
     * Only casts processor, so it throws if that is not a BizChainProcessor. Otherwise it does nothing.
     */
    override fun accept(processor: BizProcessor) {
        (processor as BizChainProcessor).javaClass
    }
}
