/*
 * Wires the password field to PasswordKeyboardView and leaves the check to checkPayPassword, an
 * extension on SupportBarUI that any page can call with its own field and error view. The check
 * first validates the format locally with InputRules, then sends the password to
 * checkTradePassword. A SUCCESS status completes the flow step; any other status keeps the page
 * open for another try.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.domain.bean.CheckTradePasswordRequest
import com.fenretix.sdk.wepay.domain.bean.MerchantStatus
import com.fenretix.sdk.wepay.ui.base.InputRules
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdk.wepay.ui.view.PasswordKeyboardView
import com.fenretix.sdkex.wepay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 校验密码页面: the pay password, typed on the password keyboard and checked by the server
 * (checkTradePassword), confirms that the owner goes on. A wrong one shows the server's cause and
 * error count.
 */
class CheckPwdActivity : SupportBarUI() {

    companion object {
        fun goCheckPwdPage(context: Context, streamId: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, CheckPwdActivity::class.java, streamId, bizCode))
        }
    }

    private lateinit var passwordView: EditText

    private lateinit var errorView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_check_pwd)
        setTitle(R.string.wbx_sdk_title_check_password)
        passwordView = requireView(R.id.wbx_sdk_et_password)
        errorView = requireView(R.id.wbx_sdk_tv_pwd_error)
        // passwordView is handed to the keyboard as its input field.
        requireView<PasswordKeyboardView>(R.id.wbx_sdk_password_keyboard).input = passwordView
        requireView<View>(R.id.wbx_sdk_btn_confirm).setOnClickListener { checkPayPassword(passwordView, errorView) }
    }
}

/**
 * Checks the password typed in [passwordView] with the server: the step is done when it is right;
 * else the field is cleared and [errorView] shows the server's cause and error count.
 */
internal fun SupportBarUI.checkPayPassword(passwordView: EditText, errorView: TextView) {
    val password = passwordView.text.toString()
    // A password that fails the local format rule never reaches the server and only shows a toast.
    if (!InputRules.isPayPassword(password)) {
        showToast(R.string.wbx_sdk_error_pay_password)
        return
    }
    handlerLoading(true)
    launch {
        val result = withContext(Dispatchers.IO) { wePayAPI.checkTradePassword(CheckTradePasswordRequest(password)) }
        handlerLoading(false)
        result.either({ handleFailure(it) }, {
            // A Right result can still be a refusal, so the status decides the outcome, and only
            // SUCCESS finishes the step.
            if (it.status == MerchantStatus.SUCCESS) {
                completeStep()
            } else {
                // The field is cleared so the next try starts empty.
                passwordView.text.clear()
                // For example, a cause of X with errorCount 2 shows X（已输错2次）. The count comes from
                // the server, not from this page.
                errorView.text = "${it.cause}（已输错${it.errorCount}次）"
                errorView.visibility = View.VISIBLE
            }
        })
    }
}
