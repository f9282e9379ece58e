/*
 * Opens the user-info page for a flow step and has that page report back to this service. start
 * records a tracking point and launches UserInfoActivity on the main thread; onTopActivity then
 * sets this service as the page's result listener.
 */
package app.pay.flow.chain

import android.app.Activity
import android.os.Looper
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.ui.activity.UserInfoActivity
import com.fenretix.tracker.UserBehaviorTrackService

class UserInfoBizService : BaseBizService() {

    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)

        // 用户行为点
        UserBehaviorTrackService.point(bizEventType.name, "唤起用户信息页面")

        // On the main thread the page opens at once; otherwise any callbacks and messages still
        // queued on mainHandler are dropped before the launch is posted.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            UserInfoActivity.goUserInfoPage(FenretixContextHelper.getContext(), streamId, biz.bizCode)
        } else {
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.post {
                UserInfoActivity.goUserInfoPage(FenretixContextHelper.getContext(), streamId, biz.bizCode)
            }
        }
    }

    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processUserInfo(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        // A destroyed UserInfoActivity is skipped, so the listener is set only on a live page.
        if (activity is UserInfoActivity && !activity.isDestroyed) {
            activity.setOnHandleBizResultListener(this)
        }
    }

}
