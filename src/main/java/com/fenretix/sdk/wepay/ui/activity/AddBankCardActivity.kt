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
 * 添加银行卡页面: card number, the phone the bank knows, and the SMS code that confirms the binding.
 */
class AddBankCardActivity : SupportBarUI() {

    companion object {
        fun goAddBankCardPage(context: Context, requestCode: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, AddBankCardActivity::class.java, requestCode, bizCode))
        }
    }

    private lateinit var cardNoView: EditText

    private lateinit var phoneView: EditText

    private lateinit var smsCodeView: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_add_bank_card)
        setTitle(R.string.wbx_sdk_title_add_bank_card)
        cardNoView = requireView(R.id.wbx_sdk_et_card_no)
        phoneView = requireView(R.id.wbx_sdk_et_phone)
        smsCodeView = requireView(R.id.wbx_sdk_et_sms_code)
        requireView<View>(R.id.wbx_sdk_btn_confirm).setOnClickListener { onConfirm() }
    }

    private fun onConfirm() {
        when {
            !InputRules.isCardNo(cardNoView.text) -> showToast(R.string.wbx_sdk_error_card_no)
            !InputRules.isPhone(phoneView.text) -> showToast(R.string.wbx_sdk_error_phone)
            !InputRules.isSmsCode(smsCodeView.text) -> showToast(R.string.wbx_sdk_error_sms_code)
            else -> completeStep()
        }
    }
}
