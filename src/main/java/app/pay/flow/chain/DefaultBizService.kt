package app.pay.flow.chain

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.biz.kernel.HandlerType

// 默认业务
class DefaultBizService : BaseBizService() {

    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)
        // No page: the token check and the steps before it were the value-added flow.
        resultHandler(HandlerType.SUCCESSFUL, Failure.NullFailure)
    }

    /**
     * Unlike UserInfoBizService, super.accept(processor) is not called; this only dispatches to the
     * visitor.
     */
    override fun accept(processor: BizProcessor) {
        (processor as BizChainProcessor).processValueAdded(this)
    }

}
