/*
 * Starts the card-list step of a business flow. start records a tracking point and opens
 * BankCardActivity with the stream id and biz code, switching to the main thread through
 * mainHandler when it is called from another thread. onTopActivity then registers this service as
 * the result listener of that page once it is on top.
 */
package app.pay.flow.chain

import android.app.Activity
import android.os.Looper
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.ui.activity.BankCardActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 卡列表 业务机能服务接口实现
 */
class ProcessorRegistry : BaseBizService() {

    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)
        UserBehaviorTrackService.point(bizEventType.name, "唤起卡列表页面")
        if (Looper.getMainLooper() == Looper.myLooper()) {
            BankCardActivity.goBankCardPage(FenretixContextHelper.getContext(), streamId, biz.bizCode)
        } else {
            // A null token clears every pending callback and message on mainHandler, so only this
            // latest open stays queued.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.post { BankCardActivity.goBankCardPage(FenretixContextHelper.getContext(), streamId, biz.bizCode) }
        }
    }

    /**
     * The cast throws ClassCastException for any processor that is not a BizChainProcessor.
     */
    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processCardList(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        // A destroyed activity never gets the listener.
        if (activity is BankCardActivity && !activity.isDestroyed) {
            activity.setOnHandleBizResultListener(this)
        }
    }
}
