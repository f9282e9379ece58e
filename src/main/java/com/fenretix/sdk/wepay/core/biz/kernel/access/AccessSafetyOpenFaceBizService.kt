/*
 * Runs the open-face-pay step. start posts the face page to the main thread with the stream id and
 * the node's code. Each FaceActivity that comes to front undestroyed gets this service as its
 * result listener, so the page's outcome ends the step.
 */
package com.fenretix.sdk.wepay.core.biz.kernel.access

import android.app.Activity
import app.pay.flow.chain.BizChainProcessor
import app.pay.flow.chain.BizNode
import app.pay.flow.chain.BizProcessor
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.ui.activity.FaceActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 安全设置开启人脸: the liveness page, then face pay is switched on.
 */
class AccessSafetyOpenFaceBizService : BaseBizService() {

    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)
        UserBehaviorTrackService.point(bizEventType.name, "唤起开启人脸支付页面")
        mainHandler.post { FaceActivity.goFacePage(FenretixContextHelper.getContext(), streamId, biz.bizCode) }
    }

    /**
     * Registers the step with the chain processor; the cast throws if another kind of BizProcessor
     * is handed over.
     */
    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processFaceOpen(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        if (activity is FaceActivity && !activity.isDestroyed) {
            activity.setOnHandleBizResultListener(this)
        }
    }
}
