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
 * 短信验证页面: the SMS code sent to the wallet's phone.
 */
class AuthenticationPhoneActivity : SupportBarUI() {

    companion object {
        fun goCheckSMSPage(context: Context, requestCode: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, AuthenticationPhoneActivity::class.java, requestCode, bizCode))
        }
    }

    private lateinit var smsCodeView: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_authentication_phone)
        setTitle(R.string.wbx_sdk_title_check_sms)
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
