package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService

// 默认业务
class DefaultBizService : BaseBizService() {

    override fun start(bizType: Int, biz: BizNode) {
        super.start(bizType, biz)
    }

    /**
     * Unlike UserInfoBizService, super.accept(processor) is not called; this only dispatches to the
     * visitor.
     */
    override fun accept(processor: BizProcessor) {
        (processor as BizChainProcessor).processValueAdded(this)
    }

}
