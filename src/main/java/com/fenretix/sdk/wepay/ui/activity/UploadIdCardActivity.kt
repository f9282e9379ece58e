package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.platform.UI
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R

/**
 * 上传身份证页面: the two sides of the ID card. Next opens the result page of the same step, which
 * ends it.
 */
class UploadIdCardActivity : SupportBarUI() {

    companion object {
        fun goUploadIdCardPage(context: Context, requestCode: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, UploadIdCardActivity::class.java, requestCode, bizCode))
        }
    }

    private lateinit var frontView: ImageView

    private lateinit var backView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_upload_id_card)
        setTitle(R.string.wbx_sdk_title_upload_id_card)
        frontView = requireView(R.id.wbx_sdk_iv_id_card_front)
        backView = requireView(R.id.wbx_sdk_iv_id_card_back)
        requireView<View>(R.id.wbx_sdk_btn_confirm).setOnClickListener { onNext() }
    }

    private fun onNext() {
        val bizCode = intent?.getParcelableExtra<FenretixBizCode>(UI.KEY_BIZ) ?: FenretixBizCode.UNKNOWN
        UploadIdCardResultActivity.goUploadIdCardResultPage(this, streamId, bizCode)
    }
}
