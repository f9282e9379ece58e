/*
 * Takes a new pay password twice and sends it to the server once both entries match. onConfirm
 * checks each entry with InputRules, clears the field and keeps the first entry in firstPassword.
 * The second entry is compared with it, and a mismatch starts over. setPassword then calls
 * setTradePassword on Dispatchers.IO and completes the step only when the server reports success.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.domain.bean.MerchantStatus
import com.fenretix.sdk.wepay.domain.bean.SetTradePasswordRequest
import com.fenretix.sdk.wepay.ui.base.InputRules
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdk.wepay.ui.view.PasswordKeyboardView
import com.fenretix.sdkex.wepay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 设置支付密码页面: the new pay password is typed twice on the password keyboard and must match;
 * the server then keeps it (setTradePassword).
 */
class SetPwdActivity : SupportBarUI() {

    companion object {
        fun goSetupPasswordPage(context: Context, streamId: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, SetPwdActivity::class.java, streamId, bizCode))
        }
    }

    private lateinit var tipView: TextView

    private lateinit var passwordView: EditText

    /**
     * The first entry while the second is awaited.
     */
    private var firstPassword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_set_pwd)
        setTitle(R.string.wbx_sdk_title_set_password)
        tipView = requireView(R.id.wbx_sdk_tv_pwd_tip)
        passwordView = requireView(R.id.wbx_sdk_et_password)
        requireView<PasswordKeyboardView>(R.id.wbx_sdk_password_keyboard).input = passwordView
        requireView<View>(R.id.wbx_sdk_btn_confirm).setOnClickListener { onConfirm() }
    }

    private fun onConfirm() {
        val password = passwordView.text.toString()
        // Exactly six digits are required; a bad entry stays in the field and changes nothing
        // else.
        if (!InputRules.isPayPassword(password)) {
            showToast(R.string.wbx_sdk_error_pay_password)
            return
        }
        passwordView.text.clear()
        val first = firstPassword
        when {
            // Example: entering 135790 twice sends it; entering 135790 then 246801 clears
            // firstPassword and asks for the first entry again.
            first == null -> {
                firstPassword = password
                tipView.setText(R.string.wbx_sdk_set_password_again_tips)
            }
            // first and password are equal here, so the request carries the same value as both
            // password and confirmation.
            first == password -> setPassword(first, password)
            else -> {
                firstPassword = null
                tipView.setText(R.string.wbx_sdk_set_password_tips)
                showToast(R.string.wbx_sdk_error_password_mismatch)
            }
        }
    }

    private fun setPassword(password: String, confirmPassword: String) {
        handlerLoading(true)
        launch {
            val result = withContext(Dispatchers.IO) {
                wePayAPI.setTradePassword(SetTradePasswordRequest(password, confirmPassword))
            }
            // The loading goes away before the result is handled, whether the call failed or not.
            handlerLoading(false)
            result.either({ handleFailure(it) }, {
                // When the server refuses, the toast shows its cause and firstPassword stays set,
                // so the next valid entry is compared with the kept first one.
                if (it.status == MerchantStatus.SUCCESS) completeStep() else showToast(it.cause)
            })
        }
    }
}
