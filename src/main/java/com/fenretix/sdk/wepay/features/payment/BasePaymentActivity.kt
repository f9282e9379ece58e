/*
 * Base of the cashier pages. showOrder fills the amount and order line from the evoked biz and
 * adds one radio button per way to pay; the balance button is tagged with BALANCE's name and each
 * card button with the card id. pay reads the checked button's tag, calls the service on the IO
 * dispatcher and sorts the result. A result still at PROCESS opens an SMS dialog, and a refused
 * code asks again. A subclass must call showOrder before pay can run, since pay reads the group
 * that showOrder fills.
 */
package com.fenretix.sdk.wepay.features.payment

import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.pay.flow.chain.LivenessImageHolder
import app.pay.flow.chain.ResultCodeMapper
import com.fenretix.sdk.wepay.base.exception.BizFailure
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.core.biz.kernel.BasePaymentBizService
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.domain.bean.CardType
import com.fenretix.sdk.wepay.domain.bean.MerchantStatus
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.other.liveness.silent.WbxSilentLivenessDialog
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A cashier page: the order's amount, and the balance or a card to pay it with, as the token check
 * told them (a recharge is paid by card). The payment goes through the page's service, with the
 * SMS code when the server holds the order for one; the outcome ends the step there.
 */
abstract class BasePaymentActivity : SupportBarUI() {

    private companion object {
        /**
         * Request code for the liveness page. onActivityResult ignores any other code, and
         * ValidatePasswordActivity uses a different one.
         */
        const val REQUEST_LIVENESS = 0x5401
    }

    /**
     * When handlerBizResultListener is not a BasePaymentBizService, this is null and pay,
     * including the face path, does nothing.
     */
    private val service get() = handleBizResultListener as? BasePaymentBizService

    /**
     * Looked up on every access, so each subclass layout must contain this group.
     */
    private val meansGroup get() = requireView<RadioGroup>(R.id.wbx_sdk_rg_pay_means)

    /** Shows the order in [amountView] and [orderInfoView], and the ways to pay it. */
    protected fun showOrder(amountView: TextView, orderInfoView: TextView) {
        // Without a biz or its bizPlus the page shows no order and adds no ways to pay.
        val biz = getBiz() ?: return
        val plus = biz.evoke.bizPlus ?: return
        val account = plus.accountInfo
        amountView.text = getString(R.string.wbx_sdk_money, account.amountDesc)
        // A withholding shows its fee in the order line. Other flows show the remark, or
        // rewardSourceDesc when the remark is empty.
        orderInfoView.text = if (biz.bizCode == FenretixBizCode.WITHHOLDING) {
            getString(R.string.wbx_sdk_pay_fee, account.poundageDesc)
        } else {
            plus.paymentInfo.remark.ifEmpty { plus.paymentInfo.rewardSourceDesc }
        }
        // The balance button is added first, so it is the default choice in every flow except a
        // recharge.
        if (biz.bizCode != FenretixBizCode.RECHARGE) {
            addMeans(CardType.BALANCE.name, getString(R.string.wbx_sdk_pay_by_balance, account.balanceDesc))
        }
        // Cards of type BALANCE are skipped so the balance is offered only once. Each label is the
        // bank name, a space and the masked card number.
        account.bindCards.filter { it.bankCardType != CardType.BALANCE }
                .forEach { addMeans(it.id, "${it.bankName} ${it.bankCardNumberDesc}") }
        // Checking the first button means pay always has a means when at least one exists. With no
        // buttons nothing is checked.
        meansGroup.getChildAt(0)?.let { meansGroup.check(it.id) }
    }

    private fun addMeans(id: String, label: String) {
        meansGroup.addView(RadioButton(this).apply {
            // A generated view id keeps the buttons distinct inside the group. The means id
            // travels in the tag, where pay reads it.
            this.id = View.generateViewId()
            tag = id
            text = label
        })
    }

    /** Opens the face check; a passed one pays the order. */
    protected fun checkFace() = WbxSilentLivenessDialog.goLivenessPage(this, REQUEST_LIVENESS)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_LIVENESS) return
        // Pays only when the liveness page returned OK and an image is held. A cancel or failure
        // shows the message that ResultCodeMapper gives for the result code.
        val faceImage = LivenessImageHolder.take()
        if (resultCode == RESULT_OK && faceImage != null) {
            pay(null)
        } else {
            showToast(ResultCodeMapper.toMessage(resultCode))
        }
    }

    /** Pays with the chosen means, and with [password] unless the face check confirmed the payment. */
    protected fun pay(password: String?) {
        val service = service ?: return
        // bindCardId is the checked button's tag. When no button is checked it falls back to
        // BALANCE's name.
        val param = hashMapOf<String, Any>(
                "token" to getBiz()?.evoke?.token.orEmpty(),
                "bindCardId" to (meansGroup.findViewById<View>(meansGroup.checkedRadioButtonId)?.tag ?: CardType.BALANCE.name),
                "isEncryption" to true
        )
        // On the face path the password is null, so the map carries no password key at all.
        password?.let { param["password"] = it }
        handlerLoading(true)
        // Loading is switched off before the result is handled, so the dialog or finish that
        // follows is not covered by it.
        launch {
            val result = withContext(Dispatchers.IO) { service.pay(wePayAPI, param) }
            handlerLoading(false)
            // A Failure ends as FAIL with its cause. A status other than SUCCESS ends as FAIL with
            // the cause, or errorMessage when the cause is empty. A resultStatusText of exactly
            // "PROCESS", matched case-sensitively, waits for an SMS code. Anything else ends with
            // resultStatus, which is SUCCESS only for "SUCCESS".
            result.either({ service.finishPayment(Status.FAIL, it.cause) }, {
                when {
                    it.status != MerchantStatus.SUCCESS -> service.finishPayment(Status.FAIL, it.cause.ifEmpty { it.errorMessage })
                    it.resultStatusText == "PROCESS" -> askSmsCode(service)
                    else -> service.finishPayment(it.resultStatus, it.cause)
                }
            })
        }
    }

    private fun askSmsCode(service: BasePaymentBizService) {
        val input = EditText(this).apply {
            id = R.id.wbx_sdk_et_sms_code
            inputType = InputType.TYPE_CLASS_NUMBER
            setHint(R.string.wbx_sdk_hint_sms_code)
        }
        // Because the dialog cannot be cancelled, it closes only through a button. Cancel ends the
        // payment as a user cancel, and confirm submits whatever was typed, even an empty code.
        AlertDialog.Builder(this)
                .setTitle(R.string.wbx_sdk_title_check_sms)
                .setView(input)
                .setCancelable(false)
                .setNegativeButton(R.string.wbx_sdk_cancel) { _, _ -> service.finishPayment(Status.FAIL, BizFailure.UserHandlerCancel().cause) }
                .setPositiveButton(R.string.wbx_sdk_confirm) { _, _ -> submitSmsCode(service, input.text.toString()) }
                .show()
    }

    /** A code the server refuses is asked for again. */
    private fun submitSmsCode(service: BasePaymentBizService, code: String) {
        // Only the token and the code are sent; the means and the password were already given to
        // pay.
        val param = mapOf("token" to getBiz()?.evoke?.token.orEmpty(), "kaptcha" to code, "isEncryption" to true)
        handlerLoading(true)
        launch {
            val result = withContext(Dispatchers.IO) { service.submitKaptcha(wePayAPI, param) }
            handlerLoading(false)
            // A refused code shows the failure and opens the dialog again. This repeats until the
            // server accepts a code or the person cancels.
            result.either({
                handleFailure(it)
                askSmsCode(service)
            }, { service.finishPayment(it.payStatus, it.cause.ifEmpty { it.errorMessage }) })
        }
    }

}
