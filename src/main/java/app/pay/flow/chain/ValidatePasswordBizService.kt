/*
 * Drives the password check step of a biz chain: start opens the password screen on the main
 * thread, accept hands this service to the chain processor, and onTopActivity links that screen
 * back as its result listener. The screen must reach the top after start for its results to come
 * back to this service.
 */
package app.pay.flow.chain

import android.app.Activity
import android.os.Looper
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.features.validate.ValidatePasswordActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 跳转验证密码页面
 */

class ValidatePasswordBizService : BaseBizService() {
    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)
        UserBehaviorTrackService.point(bizEventType.name, "唤起验证密码页面")
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ValidatePasswordActivity.start(FenretixContextHelper.getContext(), streamId, biz.bizCode)
        } else {
            // Pending main-thread work is dropped first, so only this latest launch stays queued.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.post {
                ValidatePasswordActivity.start(FenretixContextHelper.getContext(), streamId, biz.bizCode)
            }
        }
    }

    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processConfirmPasswordRetry(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        if (activity.isDestroyed) return
        if (activity is ValidatePasswordActivity) {
            activity.setOnHandleBizResultListener(this)
        }
    }
}
