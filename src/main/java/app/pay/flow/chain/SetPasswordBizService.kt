/*
 * Opens the first-time payment-password setup page for a business node and links that page's
 * results back to this service. start records a tracking point and launches SetPwdActivity through
 * goSetupPasswordPage with the stream id and bizCode. The launch runs inline on the main looper,
 * or is posted to mainHandler otherwise. accept routes this service to processSetPayPassword.
 * onTopActivity registers it as the listener only on a SetPwdActivity that is not destroyed.
 */
package app.pay.flow.chain

import android.app.Activity
import android.os.Looper
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 设置支付密码 业务机能服务接口实现
 *
 */
class SetPasswordBizService : BaseBizService() {
    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)

        UserBehaviorTrackService.point(bizEventType.name, "唤起首次设置支付密码页面")

        //确保在主线程启动UI功能
        if (Looper.getMainLooper() == Looper.myLooper()) {
            SetPwdActivity.goSetupPasswordPage(
                FenretixContextHelper.getContext(),
                streamId,
                biz.bizCode,
            )
        } else {
            // Drops pending mainHandler work so an earlier queued launch does not also run.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.post {
                SetPwdActivity.goSetupPasswordPage(
                    FenretixContextHelper.getContext(),
                    streamId,
                    biz.bizCode
                )
            }
        }
    }

    /**
     * A processor that is not a BizChainProcessor makes this cast throw.
     */
    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processSetPayPassword(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        if (activity is SetPwdActivity && activity.isDestroyed.not()) {
            activity.setOnHandleBizResultListener(this)
        }
    }
}
