/*
 * Drives the SMS verification step of a biz chain: start opens the phone-check screen on the main
 * thread, accept hands this service to the chain processor, and onTopActivity links that screen
 * back as its result listener. The screen must reach the top after start for its results to come
 * back to this service.
 */
package app.pay.flow.chain

import android.app.Activity
import android.os.Looper
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.ui.activity.AuthenticationPhoneActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 跳转短信验证页面
 */

class SmsVerifyBizService : BaseBizService() {
    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)
        UserBehaviorTrackService.point(bizEventType.name, "唤起短信验证页面")
        if (Looper.getMainLooper() == Looper.myLooper()) {
            AuthenticationPhoneActivity.goCheckSMSPage(FenretixContextHelper.getContext(), streamId, biz.bizCode)
        } else {
            // Pending main-thread work is dropped first, so only this latest launch stays queued.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.post {
                AuthenticationPhoneActivity.goCheckSMSPage(FenretixContextHelper.getContext(), streamId, biz.bizCode)
            }
        }
    }

    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processSmsAuth(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        if (activity.isDestroyed) return
        if (activity is AuthenticationPhoneActivity) {
            activity.setOnHandleBizResultListener(this)
        }
    }
}
