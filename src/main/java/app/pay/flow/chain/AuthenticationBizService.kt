/*
 * Runs the identity-authentication step of a flow. start records a tracking point and opens the
 * authentication page, either directly when already on the main thread or by posting to
 * mainHandler otherwise. accept hands this service to the processor's processIdentityAuth.
 * onTopActivity makes this service the result listener of that page once it is on top and not
 * destroyed, so the page's result comes back here.
 */
package app.pay.flow.chain

import android.app.Activity
import android.os.Looper
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.ui.activity.AuthenticationActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 身份验证
 */
class AuthenticationBizService : BaseBizService() {

    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)
        //埋點
        UserBehaviorTrackService.point(bizEventType.name, "唤起身份验证页面")

        if (Looper.getMainLooper() == Looper.myLooper()) {
            AuthenticationActivity.goAuthenticationPage(FenretixContextHelper.getContext(), streamId, biz.bizCode)
        } else {
            // Clears every callback still queued on mainHandler, such as a launch posted by an
            // earlier start, before queuing this one.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.post { AuthenticationActivity.goAuthenticationPage(FenretixContextHelper.getContext(), streamId, biz.bizCode) }
        }
    }

    /**
     * The processor must also be a BizChainProcessor, or the cast throws ClassCastException.
     */
    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processIdentityAuth(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        if (activity is AuthenticationActivity && !activity.isDestroyed) {
            activity.setOnHandleBizResultListener(this)
        }
    }
}
