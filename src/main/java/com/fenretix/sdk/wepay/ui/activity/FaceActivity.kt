/*
 * Starts the silent liveness dialog for a result. When it returns, the page takes the face image
 * from LivenessImageHolder and routes by the flow's bizCode: CHECK_SAFE_SCAN_FACE and AUTH_PERSON
 * each make one server call through submit, and any other code completes the step at once. A
 * failed or cancelled check shows the message ResultCodeMapper gives for the result code, and the
 * start button can be pressed again.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.pay.flow.chain.Base64Utils
import app.pay.flow.chain.LivenessImageHolder
import app.pay.flow.chain.ResultCodeMapper
import com.fenretix.sdk.wepay.base.exception.BizFailure
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.core.biz.kernel.HandlerType
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.domain.bean.IsEncryption
import com.fenretix.sdk.wepay.other.liveness.silent.WbxSilentLivenessDialog
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 人脸验证页面: why the face is checked, and the liveness check that proves it. A failed or
 * cancelled check can be started again. For the safety settings (CHECK_SAFE_SCAN_FACE) a passed
 * check then switches face pay on (faceScanConfigOpen); for the real-name check (AUTH_PERSON) its face
 * image goes to authPerson.
 */
class FaceActivity : SupportBarUI() {

    companion object {
        private const val REQUEST_LIVENESS = 0x5201

        fun goFacePage(context: Context, streamId: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, FaceActivity::class.java, streamId, bizCode))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_face)
        setTitle(R.string.wbx_sdk_title_face)
        requireView<View>(R.id.wbx_sdk_btn_start_face).setOnClickListener {
            // REQUEST_LIVENESS links the answer in onActivityResult to this launch.
            WbxSilentLivenessDialog.goLivenessPage(this, REQUEST_LIVENESS)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_LIVENESS) return
        // The image is taken before resultCode is checked, so it is read on every liveness answer;
        // the flow continues only with both an OK code and an image.
        val faceImage = LivenessImageHolder.take()
        if (resultCode == RESULT_OK && faceImage != null) {
            when (getBiz()?.bizCode) {
                FenretixBizCode.CHECK_SAFE_SCAN_FACE -> submit { wePayAPI.faceScanConfigOpen(IsEncryption()) }
                // The face image is sent Base64-encoded in the faceImage field, next to
                // isEncryption set to true.
                FenretixBizCode.AUTH_PERSON ->
                    submit { wePayAPI.authPerson(mapOf("isEncryption" to true, "faceImage" to Base64Utils.encode(faceImage))) }
                else -> completeStep()
            }
        } else {
            // Cancelling, failing and an OK result without an image are all handled here, and the
            // message depends only on resultCode.
            showToast(ResultCodeMapper.toMessage(resultCode))
        }
    }

    /**
     * Runs call on Dispatchers.IO between showing and hiding loading. Any Right value completes
     * the step, and its content is not used.
     */
    private fun submit(call: () -> Either<Failure, Any>) {
        handlerLoading(true)
        launch {
            val result = withContext(Dispatchers.IO) { call() }
            handlerLoading(false)
            result.either({ handleFailure(it) }, { completeStep() })
        }
    }

    /**
     * Leaving ends the step (a plain FAILED would open the page again).
     */
    override fun onBackStep() {
        handleBizResultListener?.onBizResult(HandlerType.FAILED, BizFailure.BackPrevBizFailure(BizFailure.UserHandlerCancel()))
    }
}
