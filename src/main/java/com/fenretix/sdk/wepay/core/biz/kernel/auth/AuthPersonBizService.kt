package com.fenretix.sdk.wepay.core.biz.kernel.auth

import android.app.Activity
import app.pay.flow.chain.BizChainProcessor
import app.pay.flow.chain.BizNode
import app.pay.flow.chain.BizProcessor
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.ui.activity.FaceActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 实名认证: the liveness page for the wallet's owner.
 */
class AuthPersonBizService : BaseBizService() {

    override fun start(type: Int, biz: BizNode) {
        super.start(type, biz)
        UserBehaviorTrackService.point(bizEventType.name, "唤起活体验证页面")
        mainHandler.post { FaceActivity.goFacePage(FenretixContextHelper.getContext(), type, biz.bizCode) }
    }

    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processLivenessAuth(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        if (activity is FaceActivity && !activity.isDestroyed) {
            activity.setOnHandleBizResultListener(this)
        }
    }
}
