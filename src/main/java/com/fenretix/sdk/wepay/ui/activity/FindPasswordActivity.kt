/*
 * Resets the pay password with an SMS code. "Get code" calls the shared sendSmsCode, which stores
 * the sent code's id in kaptchaId through its callback and shows in phoneView where the code went.
 * Unlike the certificate page, no code is sent when the page opens. Confirm checks the code and
 * then the new password locally, reports only the first problem, and sends both to
 * setPayPassWordForForgetPassword; the step completes only on a SUCCESS status.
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
import com.fenretix.sdk.wepay.domain.bean.PayPassWordForForgetPassword
import com.fenretix.sdk.wepay.ui.base.InputRules
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdk.wepay.ui.view.PasswordKeyboardView
import com.fenretix.sdkex.wepay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 找回密码页面: the SMS code that "get code" has the server send to the wallet's phone (sendCaptcha)
 * proves the person, and the new pay password, typed on the password keyboard, is set with it
 * (setPayPassWordForForgetPassword). A wrong code shows the server's cause.
 */
class FindPasswordActivity : SupportBarUI() {

    companion object {
        fun goFindPasswordPage(context: Context, streamId: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, FindPasswordActivity::class.java, streamId, bizCode))
        }
    }

    private lateinit var phoneView: TextView

    private lateinit var smsCodeView: EditText

    private lateinit var passwordView: EditText

    /** The id of the SMS code the server sent last. */
    private var kaptchaId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_find_password)
        setTitle(R.string.wbx_sdk_title_find_password)
        phoneView = requireView(R.id.wbx_sdk_tv_phone)
        smsCodeView = requireView(R.id.wbx_sdk_et_sms_code)
        passwordView = requireView(R.id.wbx_sdk_et_password)
        // passwordView is handed to the keyboard as its input, so the new password is typed on
        // PasswordKeyboardView.
        requireView<PasswordKeyboardView>(R.id.wbx_sdk_password_keyboard).input = passwordView
        requireView<View>(R.id.wbx_sdk_btn_get_code).setOnClickListener { sendSmsCode(it, phoneView) { kaptchaId = it } }
        requireView<View>(R.id.wbx_sdk_btn_confirm).setOnClickListener { onConfirm() }
    }

    private fun onConfirm() {
        val password = passwordView.text.toString()
        when {
            // The checks run in this order, so a bad code is reported before a bad password and
            // only one toast appears.
            !InputRules.isSmsCode(smsCodeView.text) -> showToast(R.string.wbx_sdk_error_sms_code)
            !InputRules.isPayPassword(password) -> showToast(R.string.wbx_sdk_error_pay_password)
            else -> {
                // The same password fills both password fields of the request, because the page
                // has a single password field.
                val request = PayPassWordForForgetPassword(password, password, kaptchaId = kaptchaId,
                        kaptcha = smsCodeView.text.trim().toString())
                handlerLoading(true)
                launch {
                    val result = withContext(Dispatchers.IO) { wePayAPI.setPayPassWordForForgetPassword(request) }
                    handlerLoading(false)
                    result.either({ handleFailure(it) }, {
                        // A Right answer with any other status is a refusal, such as a wrong code.
                        // Its cause is shown and the page stays open so the person can try again.
                        if (it.status == MerchantStatus.SUCCESS) completeStep() else showToast(it.cause)
                    })
                }
            }
        }
    }
}
