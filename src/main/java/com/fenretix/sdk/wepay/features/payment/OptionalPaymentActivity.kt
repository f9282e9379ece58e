/*
 * Cashier where the person chooses the pay password or a face check. The pay-type group shows the
 * password field and keyboard only for the password choice. On confirm, the face choice opens the
 * liveness page, and any other choice checks the typed password with InputRules.isPayPassword
 * before pay.
 */
package com.fenretix.sdk.wepay.features.payment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.ui.base.InputRules
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdk.wepay.ui.view.PasswordKeyboardView
import com.fenretix.sdkex.wepay.R

/**
 * 可选支付页面: the order, paid with the pay password or a face check, as the person chooses.
 */
class OptionalPaymentActivity : BasePaymentActivity() {

    companion object {
        fun start(context: Context, streamId: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, OptionalPaymentActivity::class.java, streamId, bizCode))
        }
    }

    private lateinit var amountView: TextView

    private lateinit var orderInfoView: TextView

    private lateinit var payTypeGroup: RadioGroup

    private lateinit var passwordView: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_optional_payment)
        setTitle(R.string.wbx_sdk_title_optional_payment)
        amountView = requireView(R.id.wbx_sdk_tv_pay_amount)
        orderInfoView = requireView(R.id.wbx_sdk_tv_pay_order_info)
        showOrder(amountView, orderInfoView)
        payTypeGroup = requireView(R.id.wbx_sdk_rg_pay_type)
        passwordView = requireView(R.id.wbx_sdk_et_password)
        requireView<PasswordKeyboardView>(R.id.wbx_sdk_password_keyboard).input = passwordView
        // The keyboard copies the password field's visibility, so choosing face hides both and
        // choosing password shows both. Any other checked id hides both.
        payTypeGroup.setOnCheckedChangeListener { _, checkedId ->
            passwordView.visibility = if (checkedId == R.id.wbx_sdk_rb_pay_password) View.VISIBLE else View.GONE
            requireView<View>(R.id.wbx_sdk_password_keyboard).visibility = passwordView.visibility
        }
        requireView<View>(R.id.wbx_sdk_btn_confirm).setOnClickListener { onConfirm() }
    }

    private fun onConfirm() {
        // The face choice ignores whatever password was typed. When no pay type is checked, the
        // password path runs.
        if (payTypeGroup.checkedRadioButtonId == R.id.wbx_sdk_rb_pay_face) {
            checkFace()
            return
        }
        if (!InputRules.isPayPassword(passwordView.text)) {
            showToast(R.string.wbx_sdk_error_pay_password)
            return
        }
        pay(passwordView.text.toString())
    }
}
