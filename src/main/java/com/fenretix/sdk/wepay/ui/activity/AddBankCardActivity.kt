/*
 * Drives a card binding in three requests: submit opens a binding and sends an SMS code, confirm
 * posts the code, and a final query reads the binding's state. The fields submitted, bindCardId
 * and kaptchaId carry state between these requests. A repeated get-code for the same card and
 * phone only sends the SMS again. Every network call runs on Dispatchers.IO, and failures go to
 * handleFailure.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.fenretix.sdk.wepay.base.exception.BizFailure
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.core.biz.kernel.HandlerType
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.domain.bean.BindQueryResultInfoBean
import com.fenretix.sdk.wepay.ui.base.InputRules
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 添加银行卡页面: card number, the phone the bank knows, and the SMS code that confirms the binding.
 * Opening checks the token (queryBindCardByToken); "get code" submits the card (bindCardSubmit),
 * or sends the code again for the same card (sendBindCardPhoneSms); a bank that binds on its own
 * page opens it (BindCardWebActivity). Confirming sends the code (bindCardConfirm), and the
 * binding's result (bindQueryResult) is shown on ResultActivity, which ends the step. Back closes
 * the step's pages and returns to the page before.
 */
class AddBankCardActivity : SupportBarUI() {

    companion object {
        /**
         * Request code for the bank's own binding page; any result from that page leads to the
         * result query.
         */
        private const val REQUEST_BANK_PAGE = 1

        fun goAddBankCardPage(context: Context, streamId: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, AddBankCardActivity::class.java, streamId, bizCode))
        }
    }

    private lateinit var cardNoView: EditText

    private lateinit var phoneView: EditText

    private lateinit var smsCodeView: EditText

    /** The card and phone submitted last, the binding the server opened for them and its SMS code's id. */
    private var submitted = ""

    /**
     * Set by every successful submit, including one that redirects, and sent with the resend, the
     * confirm and the result query.
     */
    private var bindCardId = ""

    /**
     * Id of the SMS code in force; each submit or resend replaces it, so confirm pairs the right
     * code.
     */
    private var kaptchaId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_add_bank_card)
        setTitle(R.string.wbx_sdk_title_add_bank_card)
        cardNoView = requireView(R.id.wbx_sdk_et_card_no)
        phoneView = requireView(R.id.wbx_sdk_et_phone)
        smsCodeView = requireView(R.id.wbx_sdk_et_sms_code)
        requireView<View>(R.id.wbx_sdk_btn_get_code).setOnClickListener { onGetCode() }
        requireView<View>(R.id.wbx_sdk_btn_confirm).setOnClickListener { onConfirm() }
        // Runs only on a fresh start; after recreation the token has already been checked.
        if (savedInstanceState == null) launch {
            val request = hashMapOf("token" to getBiz()?.evoke?.token.orEmpty(), "isEncryption" to true)
            // Success is ignored; only a failure acts, through handleFailure.
            withContext(Dispatchers.IO) { wePayAPI.queryBindCardByToken(request) }.either({ handleFailure(it) }, {})
        }
    }

    override fun onBackStep() {
        handleBizResultListener?.onBizResult(HandlerType.FAILED, BizFailure.FinishBizAndBackPrevBizFailure())
    }

    private fun onGetCode() {
        // All whitespace is removed, so "6222 0202 0000 1234" is checked as "6222020200001234".
        val cardNo = cardNoView.text.replace(Regex("\\s"), "")
        val phone = phoneView.text.trim().toString()
        when {
            !InputRules.isCardNo(cardNo) -> showToast(R.string.wbx_sdk_error_card_no)
            !InputRules.isPhone(phone) -> showToast(R.string.wbx_sdk_error_phone)
            "$cardNo/$phone" == submitted -> launch {
                val request = hashMapOf("bindCardId" to bindCardId, "isEncryption" to true)
                withContext(Dispatchers.IO) { wePayAPI.sendBindCardPhoneSms(request) }
                    .either({ handleFailure(it) }, { kaptchaId = it.kaptchaId; showToast(it.cause) })
            }
            else -> launch {
                val request = hashMapOf("bankCardNumber" to cardNo, "mobile" to phone, "isEncryption" to true)
                withContext(Dispatchers.IO) { wePayAPI.bindCardSubmit(request) }.either({ handleFailure(it) }, {
                    // Stored before the redirect check, because the bank page's result is later
                    // queried by this id.
                    bindCardId = it.bindCardId
                    // needRedirect is text, and only "true", in any letter case, counts as a
                    // redirect.
                    if (it.needRedirect.toBoolean()) {
                        BindCardWebActivity.goBindCardWebPage(this@AddBankCardActivity, REQUEST_BANK_PAGE, it.bindCardRedirectUrl)
                    } else {
                        // Recorded only on the SMS path, so after a redirect the next get-code
                        // submits again.
                        submitted = "$cardNo/$phone"
                        kaptchaId = it.kaptchaId
                        showToast(it.cause)
                    }
                })
            }
        }
    }

    private fun onConfirm() {
        when {
            !InputRules.isCardNo(cardNoView.text) -> showToast(R.string.wbx_sdk_error_card_no)
            !InputRules.isPhone(phoneView.text) -> showToast(R.string.wbx_sdk_error_phone)
            !InputRules.isSmsCode(smsCodeView.text) -> showToast(R.string.wbx_sdk_error_sms_code)
            else -> launch {
                // bindCardId and kaptchaId come from the last successful get-code, and the SMS
                // code is sent trimmed.
                val request = hashMapOf("bindCardId" to bindCardId, "kaptchaId" to kaptchaId,
                        "kaptcha" to smsCodeView.text.trim().toString(), "isEncryption" to true)
                // Confirmation alone does not end the step; queryResult reads the binding's state.
                withContext(Dispatchers.IO) { wePayAPI.bindCardConfirm(request) }.either({ handleFailure(it) }, { queryResult() })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code and data are not looked at: whenever the bank page returns, the binding
        // is queried.
        if (requestCode == REQUEST_BANK_PAGE) queryResult()
    }

    private fun queryResult() {
        launch {
            val request = hashMapOf("bindCardId" to bindCardId, "isEncryption" to true)
            withContext(Dispatchers.IO) { wePayAPI.bindQueryResult(request) }.either({ handleFailure(it) }, { showResult(it) })
        }
    }

    /** The result page takes over the step; this page has done its part. */
    private fun showResult(result: BindQueryResultInfoBean) {
        // Any status other than "SUCCESS" is shown as still processing.
        val status = getString(if (result.bindStatus == "SUCCESS") R.string.wbx_sdk_bind_card_success else R.string.wbx_sdk_bind_card_process)
        ResultActivity.goFinalResultPage(this, streamId, FenretixBizCode.ADD_BANK_CARD, status, "${result.bankName} ${result.bankCardNumber}")
        // Finishing here takes the form out of the back stack behind the result page.
        finish()
    }
}
