package app.pay.flow.chain

import android.app.Activity
import android.os.Looper
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.biz.kernel.HandlerType
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.core.meta.CertStatus
import com.fenretix.sdk.wepay.core.meta.KeyMeta
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 数字证书校验
 */
class CertVerifyBizService : BaseBizService() {

    /**
     * Opens the certificate page on the main thread. The page's result comes back only through the
     * listener that onTopActivity sets.
     */
    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)
        //埋點
        UserBehaviorTrackService.point(bizEventType.name, "唤起校验数字证书校验页面")
        // A flow that began without a certificate installed it on the page of the step before;
        // the certificate is then checked by reading its key, with no second page.
        if (biz.evoke.certStatus == CertStatus.INSTALL && KeyMeta.isKeyPairExists(biz.evoke.walletId)) {
            mainHandler.post { LoadingDialogHelper.hideLoading() }
            resultHandler(HandlerType.SUCCESSFUL, Failure.NullFailure)
            return
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            CertificateActivity.goCertificatePage(FenretixContextHelper.getContext(), streamId, biz.bizCode)
        } else {
            // Drops every callback and message still queued on mainHandler, so an earlier queued
            // launch does not open a second page.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.post { CertificateActivity.goCertificatePage(FenretixContextHelper.getContext(), streamId, biz.bizCode) }
        }
    }

    /**
     * The processor must also be a BizChainProcessor, or the cast throws ClassCastException.
     */
    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processCertCheck(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        // Only a live instance gets this service as its result listener. A destroyed one is
        // skipped.
        if (activity is CertificateActivity && !activity.isDestroyed) {
            activity.setOnHandleBizResultListener(this)
        }
    }
}
