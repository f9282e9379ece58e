package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.ui.base.InputRules
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R

/**
 * 数字证书页面: the certificate for this device is issued against an SMS code.
 */
class CertificateActivity : SupportBarUI() {

    companion object {
        fun goCertificatePage(context: Context, requestCode: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, CertificateActivity::class.java, requestCode, bizCode))
        }
    }

    private lateinit var smsCodeView: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_certificate)
        setTitle(R.string.wbx_sdk_title_certificate)
        smsCodeView = requireView(R.id.wbx_sdk_et_sms_code)
        requireView<View>(R.id.wbx_sdk_btn_confirm).setOnClickListener { onConfirm() }
    }

    private fun onConfirm() {
        if (!InputRules.isSmsCode(smsCodeView.text)) {
            showToast(R.string.wbx_sdk_error_sms_code)
            return
        }
        completeStep()
    }
}
