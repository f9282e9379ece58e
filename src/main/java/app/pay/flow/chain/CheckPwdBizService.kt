/*
 * Drives the password-confirmation step of a business chain. start logs a tracking point and opens
 * the confirm-password page on the main thread. accept hands this step to the chain processor.
 * onTopActivity links the page back to this service once the page is on top.
 */
package app.pay.flow.chain

import android.app.Activity
import android.os.Looper
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 进行密码验证流程逻辑
 */
class CheckPwdBizService : BaseBizService() {
    /**
     * 唤起确认密码页面
     */
    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)
        UserBehaviorTrackService.point(
                bizEventType.name,
                "唤起确认密码页面"
        )
        if (Looper.getMainLooper() == Looper.myLooper()) {
            FenretixContextHelper.getContext().run {
                CheckPwdActivity.goCheckPwdPage(this, streamId, biz.bizCode)
            }
        } else {
            // Dropping every pending post on mainHandler means an earlier request that has not run
            // yet cannot open a second page.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.post {
                FenretixContextHelper.getContext().run {
                    CheckPwdActivity.goCheckPwdPage(this, streamId, biz.bizCode)
                }
            }
        }
    }

    /**
     * The processor must be a BizChainProcessor; the cast below throws otherwise.
     */
    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processConfirmPassword(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        (activity as? CheckPwdActivity)?.also {
            // A destroyed page gets no listener, and any other top activity is ignored.
            if (!it.isDestroyed) {
                it.setOnHandleBizResultListener(this)
            }
        }
    }
}
