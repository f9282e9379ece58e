/*
 * Runs the real-name liveness step. start queries the owner's auth status in place, before any
 * page, and a request failure ends the step at once with that failure. Only when the query does
 * not end the step does the face page open on the main thread; once in front, it reports through
 * this service.
 */
package com.fenretix.sdk.wepay.core.biz.kernel.auth

import android.app.Activity
import app.pay.flow.chain.BizChainProcessor
import app.pay.flow.chain.BizNode
import app.pay.flow.chain.BizProcessor
import app.pay.flow.chain.NetRequester
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.biz.kernel.HandlerType
import com.fenretix.sdk.wepay.domain.bean.PersonAuthStatus
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.ui.activity.FaceActivity
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 实名认证: the liveness page for the wallet's owner, unless the server already holds the wallet as
 * checked, which ends the step at once with SUCCESS and the status's description.
 */
class AuthPersonBizService : BaseBizService() {

    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)
        // The left failure passes through as it is. A right status becomes a Failure marked
        // SUCCESS only when it is SUCCESS; null means the page is needed.
        val failure = NetRequester().queryPersonAuthStatus().either({ it }, {
            if (it.personAuthStatus == PersonAuthStatus.SUCCESS) Failure(it.personAuthStatus.desc, Status.SUCCESS) else null
        }) as Failure?
        if (failure != null) {
            // A request failure carries its own status, so it ends as FAILED unless that status is
            // SUCCESS.
            resultHandler(if (failure.status == Status.SUCCESS) HandlerType.SUCCESSFUL else HandlerType.FAILED, failure)
            return
        }
        UserBehaviorTrackService.point(bizEventType.name, "唤起活体验证页面")
        mainHandler.post { FaceActivity.goFacePage(FenretixContextHelper.getContext(), streamId, biz.bizCode) }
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
