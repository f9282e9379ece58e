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
 * 找回密码页面: ID number and SMS code prove the person, then the new pay password is set.
 */
class FindPasswordActivity : SupportBarUI() {

    companion object {
        fun goFindPasswordPage(context: Context, requestCode: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, FindPasswordActivity::class.java, requestCode, bizCode))
        }
    }

    private lateinit var idCardNoView: EditText

    private lateinit var smsCodeView: EditText

    private lateinit var passwordView: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_find_password)
        setTitle(R.string.wbx_sdk_title_find_password)
        idCardNoView = requireView(R.id.wbx_sdk_et_id_card_no)
        smsCodeView = requireView(R.id.wbx_sdk_et_sms_code)
        passwordView = requireView(R.id.wbx_sdk_et_password)
        requireView<View>(R.id.wbx_sdk_btn_confirm).setOnClickListener { onConfirm() }
    }

    private fun onConfirm() {
        when {
            !InputRules.isIdCardNo(idCardNoView.text) -> showToast(R.string.wbx_sdk_error_id_card_no)
            !InputRules.isSmsCode(smsCodeView.text) -> showToast(R.string.wbx_sdk_error_sms_code)
            !InputRules.isPayPassword(passwordView.text) -> showToast(R.string.wbx_sdk_error_pay_password)
            else -> completeStep()
        }
    }
}
