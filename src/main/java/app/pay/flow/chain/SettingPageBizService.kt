/*
 * Opens the security settings page for a business node and links that page's results back to this
 * service. start records a tracking point and launches SettingActivity through goSettingsPage with
 * the stream id and bizCode. The launch runs inline on the main looper, or is posted to
 * mainHandler otherwise. accept routes this service to processSafetySettings. onTopActivity
 * registers it as the listener only on a SettingActivity that is not destroyed.
 */
package app.pay.flow.chain

import android.app.Activity
import android.os.Looper
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.ui.activity.SettingActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 跳转安全设置页面 业务机能接口实现
 *
 */
class SettingPageBizService : BaseBizService() {

    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)

        UserBehaviorTrackService.point(bizEventType.name, "唤起安全设置页面")

        //确保在主线程启动UI功能
        if (Looper.getMainLooper() == Looper.myLooper()) {
            SettingActivity.goSettingsPage(
                FenretixContextHelper.getContext(),
                streamId,
                biz.bizCode,
            )
        } else {
            // Drops pending mainHandler work so an earlier queued launch does not also run.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.post {
                SettingActivity.goSettingsPage(
                    FenretixContextHelper.getContext(),
                    streamId,
                    biz.bizCode
                )
            }
        }
    }

    /**
     * Processors that are not a BizChainProcessor cause a ClassCastException.
     */
    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processSafetySettings(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        if (activity is SettingActivity && activity.isDestroyed.not()) {
            activity.setOnHandleBizResultListener(this)
        }
    }
}
