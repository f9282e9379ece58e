/*
 * Installs a device certificate. sendSmsCode asks the server for an SMS code and passes the code's
 * id back through a callback into kaptchaId. onConfirm then sends the typed code with that id to
 * generateCert and imports the returned pfx under the wallet id through KeyMeta. Both calls run as
 * one flatMap on Dispatchers.IO, so the import happens only if generateCert succeeded, and either
 * failure reaches handleFailure. The find-password page uses sendSmsCode as well.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.core.meta.KeyMeta
import com.fenretix.sdk.wepay.ui.base.InputRules
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 数字证书页面: the certificate for this device is issued against an SMS code. The page asks the
 * server to send one to the wallet's phone when it opens and again on "get code" (sendCaptcha);
 * confirming sends it with generateCert and installs the certificate the server issues
 * (KeyMeta.importPrivateKey).
 */
class CertificateActivity : SupportBarUI() {

    companion object {
        fun goCertificatePage(context: Context, streamId: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, CertificateActivity::class.java, streamId, bizCode))
        }
    }

    private lateinit var smsCodeView: EditText

    private lateinit var phoneView: TextView

    /** The id of the SMS code the server sent last. */
    private var kaptchaId = ""

    /**
     * Uses the flow's own walletId and falls back to KeyMeta.walletId when that is null or blank;
     * for example, "  " falls back.
     */
    private val walletId: String
        get() = getBiz()?.evoke?.walletId?.takeIf { it.isNotBlank() } ?: KeyMeta.walletId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_certificate)
        setTitle(R.string.wbx_sdk_title_certificate)
        smsCodeView = requireView(R.id.wbx_sdk_et_sms_code)
        phoneView = requireView(R.id.wbx_sdk_tv_cert_phone)
        // Shows the flow's mobile number until the first sendCaptcha answer replaces it with the
        // server's text; it is empty if the flow carries none.
        phoneView.text = getBiz()?.evoke?.bizPlus?.userInfo?.mobile.orEmpty()
        requireView<View>(R.id.wbx_sdk_btn_get_code).let { button ->
            button.setOnClickListener { sendSmsCode(it, phoneView) { kaptchaId = it } }
            // A code is sent automatically only on a fresh start, so recreating the page (for
            // example on rotation) does not send another SMS.
            if (savedInstanceState == null) sendSmsCode(button, phoneView) { kaptchaId = it }
        }
        requireView<View>(R.id.wbx_sdk_btn_confirm).setOnClickListener { onConfirm() }
    }

    private fun onConfirm() {
        if (!InputRules.isSmsCode(smsCodeView.text)) {
            showToast(R.string.wbx_sdk_error_sms_code)
            return
        }
        val request = hashMapOf<String, Any>("kaptchaId" to kaptchaId, "kaptcha" to smsCodeView.text.trim().toString())
        // The wallet id is read once on the main thread before switching to IO, so the import uses
        // the value that was current when confirm was pressed.
        val walletId = walletId
        handlerLoading(true)
        launch {
            val result = withContext(Dispatchers.IO) {
                wePayAPI.generateCert(request).flatMap { KeyMeta.importPrivateKey(walletId, it.pfx) }
            }
            handlerLoading(false)
            result.either({ handleFailure(it) }, { completeStep() })
        }
    }
}

/**
 * Asks the server to send an SMS code (sendCaptcha); [phoneView] shows where it went, and [onSent]
 * gets the code's id for the check.
 */
internal fun SupportBarUI.sendSmsCode(button: View, phoneView: TextView, onSent: (String) -> Unit) {
    // The button stays disabled until the answer arrives, so repeated taps cannot send several
    // codes at once.
    button.isEnabled = false
    handlerLoading(true)
    launch {
        val result = withContext(Dispatchers.IO) { wePayAPI.sendCaptcha(HashMap<String, Any>()) }
        handlerLoading(false)
        button.isEnabled = true
        result.either({ handleFailure(it) }, {
            onSent(it.kaptchaId)
            // After a send, the page shows the server's cause text rather than the flow's mobile
            // number.
            phoneView.text = it.cause
        })
    }
}
