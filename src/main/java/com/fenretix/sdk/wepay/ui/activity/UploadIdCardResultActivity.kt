/*
 * Shows the name and ID number read from the card, passed as a parcelable OcrResultBean by
 * goUploadIdCardResultPage, and completes the upload step on confirm.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.domain.bean.OcrResultBean
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R

/**
 * 上传身份证结果页面: what was read from the ID card; confirming it ends the upload step.
 */
class UploadIdCardResultActivity : SupportBarUI() {

    companion object {
        private const val KEY_OCR = "KEY_OCR"

        fun goUploadIdCardResultPage(context: Context, streamId: Int, bizCode: FenretixBizCode, ocr: OcrResultBean) {
            context.startActivity(SupportBarUI.pageIntent(context, UploadIdCardResultActivity::class.java, streamId, bizCode)
                .putExtra(KEY_OCR, ocr))
        }
    }

    private lateinit var nameView: TextView

    private lateinit var idCardNoView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_upload_id_card_result)
        setTitle(R.string.wbx_sdk_title_upload_id_card_result)
        nameView = requireView(R.id.wbx_sdk_tv_ocr_name)
        idCardNoView = requireView(R.id.wbx_sdk_tv_ocr_id_card_no)
        // Without the reading, both texts keep whatever the layout sets.
        intent.getParcelableExtra<OcrResultBean>(KEY_OCR)?.let {
            nameView.text = it.cardName
            idCardNoView.text = it.idCardNumber
        }
        // Confirm only reports the step as done, and the page stays open until the flow closes it.
        // Back instead reports a cancel through SupportBarUI.
        requireView<View>(R.id.wbx_sdk_btn_confirm).setOnClickListener { completeStep() }
    }
}
