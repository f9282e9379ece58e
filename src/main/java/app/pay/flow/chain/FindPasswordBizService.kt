/*
 * Opens the find-payment-password page for a business node and links that page's results back to
 * this service. start records a tracking point and launches FindPasswordActivity with the stream
 * id and bizCode. The launch runs inline on the main looper, or is posted to mainHandler from
 * other threads. accept routes this service to processFindPayPassword. onTopActivity registers it
 * as the listener only on a FindPasswordActivity that is not destroyed.
 */
package app.pay.flow.chain

import android.app.Activity
import android.os.Looper
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 找回支付密码 业务机能服务接口实现
 *
 */
class FindPasswordBizService : BaseBizService() {

    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)

        UserBehaviorTrackService.point(bizEventType.name, "唤起找回支付密码页面")

        //确保在主线程启动UI功能
        if (Looper.getMainLooper() == Looper.myLooper()) {
            FindPasswordActivity.goFindPasswordPage(
                FenretixContextHelper.getContext(),
                streamId,
                biz.bizCode,
            )
        } else {
            // Clears pending work on mainHandler so a launch queued by an earlier call is dropped.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.post {
                FindPasswordActivity.goFindPasswordPage(
                    FenretixContextHelper.getContext(),
                    streamId,
                    biz.bizCode
                )
            }
        }
    }

    /**
     * Assumes the processor is a BizChainProcessor; otherwise the cast throws.
     */
    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processFindPayPassword(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        if (activity is FindPasswordActivity && activity.isDestroyed.not()) {
            activity.setOnHandleBizResultListener(this)
        }
    }
}
