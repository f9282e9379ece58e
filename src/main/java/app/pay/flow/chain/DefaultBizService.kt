package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService

// 默认业务
class DefaultBizService : BaseBizService() {

    override fun a(bizType: Int, biz: BizNode) {
        super.a(bizType, biz)
    }

    /**
     * Unlike UserInfoBizService, super.a(processor) is not called; this only dispatches to the
     * visitor.
     */
    override fun a(processor: BizProcessor) {
        (processor as BizVisitor).a(this)
    }

}
