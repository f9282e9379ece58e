package app.pay.flow.chain

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.biz.kernel.HandlerType

class SuccessBizService : BaseBizService() {
    /**
     * The base start runs first. Then the result is always reported as SUCCESSFUL, with
     * Failure.NullFailure as the failure argument.
     */
    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)
        resultHandler(HandlerType.SUCCESSFUL, Failure.NullFailure)
    }

    /**
     * Throws ClassCastException if processor is not a BizChainProcessor.
     */
    override fun accept(processor: BizProcessor) {
        (processor as BizChainProcessor).processBizSkip(this)
    }
}
