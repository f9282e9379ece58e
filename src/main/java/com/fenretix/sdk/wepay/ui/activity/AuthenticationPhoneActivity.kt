/*
 * Asks the server for an SMS code when the page opens and whenever "get code" is pressed. Each
 * answer stores the code's id in kaptchaId and shows the masked phone number it went to. Confirm
 * sends the typed code with that id and finishes the step once the server accepts it. Both calls
 * run on Dispatchers.IO inside the page's coroutine scope, and their results come back on the main
 * thread through either, so any failure goes to handleFailure.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.domain.bean.IsEncryption
import com.fenretix.sdk.wepay.ui.base.InputRules
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 短信验证页面: the SMS code sent to the wallet's phone (authSms, on opening and on asking again),
 * checked by authBindCardPhoneSms.
 */
class AuthenticationPhoneActivity : SupportBarUI() {

    companion object {
        /**
         * Opens this page for the flow given by streamId and bizCode, using the intent that
         * SupportBarUI.pageIntent builds.
         */
        fun goCheckSMSPage(context: Context, streamId: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, AuthenticationPhoneActivity::class.java, streamId, bizCode))
        }
    }

    private lateinit var smsCodeView: EditText

    private lateinit var phoneView: TextView

    /**
     * Holds the id of the last code that authSms sent. Each later send replaces it, and onConfirm
     * reads whatever value it has at the moment confirm is pressed.
     */
    private var kaptchaId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_authentication_phone)
        setTitle(R.string.wbx_sdk_title_check_sms)
        smsCodeView = requireView(R.id.wbx_sdk_et_sms_code)
        phoneView = requireView(R.id.wbx_sdk_tv_phone)
        requireView<View>(R.id.wbx_sdk_btn_get_code).setOnClickListener { sendCode() }
        requireView<View>(R.id.wbx_sdk_btn_confirm).setOnClickListener { onConfirm() }
        // A code is requested as soon as the page opens, so the person does not have to press "get
        // code" first.
        sendCode()
    }

    private fun sendCode() {
        launch {
            val result = withContext(Dispatchers.IO) { wePayAPI.authSms(IsEncryption()) }
            result.either({ handleFailure(it) }, {
                kaptchaId = it.kaptchaId
                phoneView.text = it.mobileDesc
            })
        }
    }

    private fun onConfirm() {
        if (!InputRules.isSmsCode(smsCodeView.text)) {
            showToast(R.string.wbx_sdk_error_sms_code)
            return
        }
        // The server matches the typed code against kaptchaId, so the id from the latest authSms
        // answer is sent along with it.
        val request = mapOf("isEncryption" to true, "kaptchaId" to kaptchaId, "kaptcha" to smsCodeView.text.toString())
        handlerLoading(true)
        launch {
            val result = withContext(Dispatchers.IO) { wePayAPI.authBindCardPhoneSms(request) }
            // Loading is hidden before the result is handled, whether the call succeeded or
            // failed.
            handlerLoading(false)
            result.either({ handleFailure(it) }, { completeStep() })
        }
    }
}
