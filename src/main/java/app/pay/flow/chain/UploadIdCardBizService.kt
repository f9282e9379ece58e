/*
 * Runs the ID-card upload step. start records a tracking point and opens the upload page, either
 * directly on the main thread or by posting to kUiHandler otherwise. accept passes this service to
 * processUploadIdCard. onTopActivity makes this service the result listener of either the upload
 * page or its result page, so results from both screens come back here.
 */
package app.pay.flow.chain

import android.app.Activity
import android.os.Looper
import com.fenretix.sdk.wepay.base.extentions.kUiHandler
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.ui.activity.UploadIdCardActivity
import com.fenretix.sdk.wepay.ui.activity.UploadIdCardResultActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 上传身份证
 */
class UploadIdCardBizService : BaseBizService() {

    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)
        //埋點
        UserBehaviorTrackService.point(bizEventType.name, "唤起上传身份证页面")

        if (Looper.getMainLooper() == Looper.myLooper()) {
            UploadIdCardActivity.goUploadIdCardPage(FenretixContextHelper.getContext(), streamId, biz.bizCode)
        } else {
            // Posts on kUiHandler rather than mainHandler. Clearing it first drops every callback
            // still pending on it, including a launch queued by an earlier start.
            kUiHandler.removeCallbacksAndMessages(null)
            kUiHandler.post { UploadIdCardActivity.goUploadIdCardPage(FenretixContextHelper.getContext(), streamId, biz.bizCode) }
        }
    }

    /**
     * The processor must also be a BizChainProcessor, or the cast throws ClassCastException.
     */
    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processUploadIdCard(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        if (activity is UploadIdCardActivity && !activity.isDestroyed) {
            activity.setOnHandleBizResultListener(this)
        }

        // This is a separate check, not an else branch. The two page types are distinct classes,
        // so at most one of the two branches registers.
        if (activity is UploadIdCardResultActivity && !activity.isDestroyed) {
            activity.setOnHandleBizResultListener(this)
        }
    }
}
