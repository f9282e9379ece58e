/*
 * Opens the add-bank-card page for a business node and routes that page's results back to this
 * service. start records a tracking point, then launches AddBankCardActivity with the stream id
 * and the node's bizCode. It does so directly when already on the main looper, and otherwise
 * through mainHandler. accept hands this service to BizChainProcessor.processAddBankCard.
 * onTopActivity makes this service the result listener of a live AddBankCardActivity or
 * ResultActivity.
 */
package app.pay.flow.chain

import android.app.Activity
import android.os.Looper
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.platform.UI
import com.fenretix.sdk.wepay.ui.activity.AddBankCardActivity
import com.fenretix.sdk.wepay.ui.activity.ResultActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 添加银行卡业务机能服务接口实现
 *
 */
class AddBankCardBizService : BaseBizService() {

    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)

        UserBehaviorTrackService.point(bizEventType.name, "唤起添加银行卡页面")

        //确保在主线程启动UI功能
        if (Looper.getMainLooper() == Looper.myLooper()) {
            AddBankCardActivity.goAddBankCardPage(
                FenretixContextHelper.getContext(),
                streamId,
                biz.bizCode,
            )
        } else {
            // Drops everything pending on mainHandler, so a launch queued by an earlier call does
            // not also run.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.post {
                AddBankCardActivity.goAddBankCardPage(
                    FenretixContextHelper.getContext(),
                    streamId,
                    biz.bizCode,
                )
            }
        }
    }

    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processAddBankCard(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        val target = if (activity.isDestroyed) {
            null
        } else {
            activity
        }
        target?.run {
            val ui: UI = when (this) {
                is AddBankCardActivity -> {
                    this
                }
                is ResultActivity -> {
                    this
                }
                else -> {
                    // This is a non-local return out of onTopActivity, so any other activity type
                    // gets no listener.
                    return
                }
            }
            // The label is required because inside run the plain this is the activity, not the
            // service.
            ui.setOnHandleBizResultListener(this@AddBankCardBizService)
        }
    }
}
