package app.pay.flow.chain

import android.app.Activity
import android.os.Looper
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 手动下载证书
 */
class ManualCertificateBizService : BaseBizService() {

    /**
     * Opens the same CertificateActivity as CertVerifyBizService, but under its own tracking
     * label. streamId and biz.bizCode are forwarded unchanged.
     */
    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)
        //埋點
        UserBehaviorTrackService.point(bizEventType.name, "唤起手动下载证书页面")

        if (Looper.getMainLooper() == Looper.myLooper()) {
            CertificateActivity.goCertificatePage(FenretixContextHelper.getContext(), streamId, biz.bizCode)
        } else {
            // Discards everything queued on mainHandler, so only this launch is pending.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.post { CertificateActivity.goCertificatePage(FenretixContextHelper.getContext(), streamId, biz.bizCode) }
        }
    }

    /**
     * The processor must also be a BizChainProcessor, or the cast throws ClassCastException.
     */
    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processManualCertDownload(this)
    }

    override fun onTopActivity(activity: Activity) {
        super.onTopActivity(activity)
        // Only a CertificateActivity that is not destroyed becomes bound to this service.
        if (activity is CertificateActivity && !activity.isDestroyed) {
            activity.setOnHandleBizResultListener(this)
        }
    }

}
