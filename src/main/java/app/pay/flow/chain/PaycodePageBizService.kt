/*
 * Opens the user's own payment-code page for a business node and links that page's results back to
 * this service. start records a tracking point and launches OwnPaycodeActivity with the stream id
 * and bizCode. The launch runs inline on the main looper, or is posted through mainHandler
 * otherwise. accept routes this service to processMyPaymentCode. onTopActivity registers it as the
 * listener only on a live OwnPaycodeActivity.
 */
package app.pay.flow.chain

import android.app.Activity
import android.os.Looper
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.ui.activity.OwnPaycodeActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 跳转支付码页面 业务机能接口实现
 *
 */
class PaycodePageBizService : BaseBizService() {

    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)

        UserBehaviorTrackService.point(bizEventType.name, "唤起我的付款码页面")

        //确保在主线程启动UI功能
        if (Looper.getMainLooper() == Looper.myLooper()) {
            OwnPaycodeActivity.goOwnPaycodePage(
                FenretixContextHelper.getContext(),
                streamId,
                biz.bizCode
            )
        } else mainHandler.run {
            // Inside run these calls go to mainHandler, and pending work is cleared before posting
            // so an earlier queued launch is dropped.
            removeCallbacksAndMessages(null)
            post {
                OwnPaycodeActivity.goOwnPaycodePage(
                    FenretixContextHelper.getContext(),
                    streamId,
                    biz.bizCode,
                )
            }
        }
    }

    /**
     * The cast fails with ClassCastException for any processor that is not a BizChainProcessor.
     */
    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processMyPaymentCode(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        if (activity is OwnPaycodeActivity && activity.isDestroyed.not()) {
            activity.setOnHandleBizResultListener(this)
        }
    }
}
