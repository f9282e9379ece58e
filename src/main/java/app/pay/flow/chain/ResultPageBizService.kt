/*
 * Opens the cashier payment-result page for a business node and links that page's results back to
 * this service. start records a tracking point and launches ResultActivity through
 * goFinalResultPage with the stream id and bizCode. The launch runs inline on the main looper, or
 * is posted to mainHandler otherwise. accept routes this service to processCashierResult.
 * onTopActivity registers it as the listener only on a ResultActivity that is not destroyed.
 */
package app.pay.flow.chain

import android.app.Activity
import android.os.Looper
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.ui.activity.ResultActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 支付结果业务机能接口实现
 *
 */
class ResultPageBizService : BaseBizService() {

    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)

        UserBehaviorTrackService.point(bizEventType.name, "唤起收银台支付结果页面")

        //确保在主线程启动UI功能
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ResultActivity.goFinalResultPage(
                FenretixContextHelper.getContext(),
                streamId,
                biz.bizCode
            )
        } else {
            // Drops pending mainHandler work so an earlier queued launch does not also run.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.post {
                ResultActivity.goFinalResultPage(
                    FenretixContextHelper.getContext(),
                    streamId,
                    biz.bizCode,
                )
            }
        }
    }

    /**
     * Throws ClassCastException when the processor is not a BizChainProcessor.
     */
    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processCashierResult(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        if (activity is ResultActivity && activity.isDestroyed.not()) {
            activity.setOnHandleBizResultListener(this)
        }
    }
}
