/*
 * Runs the payment flows in Robolectric through ExampleHost, against the shared
 * ExampleHost.server. Each test adds a wallet with password 123456 and a card, installs its
 * certificate, then evokes a payment source and waits for a BasePaymentActivity. payBy types the
 * password into the page's field and confirms without waiting; resultPage then waits for
 * ResultActivity. Balances are read back from the server as plain strings and compared with the
 * expected arithmetic. The face test changes the global default auth type and restores it in a
 * finally block, so later tests still pay by password.
 */
package com.fenretix.sdk.wepay

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenretix.example.ExampleHost
import com.fenretix.sdk.wepay.features.payment.BasePaymentActivity
import com.fenretix.sdk.wepay.features.payment.ForcePasswordPaymentActivity
import com.fenretix.sdk.wepay.features.payment.ForceScanFacePaymentActivity
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.PayAuthType
import com.fenretix.sdk.wepay.other.liveness.silent.WbxSilentLivenessActivity
import com.fenretix.sdk.wepay.other.liveness.silent.WbxSilentLivenessDialog
import com.fenretix.sdk.wepay.ui.activity.ResultActivity
import com.fenretix.sdkex.wepay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal
import java.time.Duration

/** The payment flows, from the example host against the stand-in wallet server. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    /**
     * One server is shared by all tests; each test uses its own wallet id.
     */
    private val server = ExampleHost.server

    /** A wallet with pay password 123456, [balance] and a card, its certificate installed. */
    private fun wallet(id: String, balance: String = "500.00"): String {
        server.addWallet(id, "M900", password = "123456", balance = balance)
        // The card is listed as a pay means masked to its last four digits, 1234.
        server.addCard(id, "6225880000001234")
        ExampleHost("M900", id, "T-cert-$id", "AUTO_CHECK_CER").runUntil { it.host.results.isNotEmpty() }
        return id
    }

    /**
     * Each source gets its own token by default, which the first test later expects back as
     * WalletPay.resultObject.
     */
    private fun evoke(walletId: String, source: String, token: String = "T-$walletId-$source") =
        ExampleHost("M900", walletId, token, source).runUntil { it.topPage is BasePaymentActivity }

    /**
     * Throws ClassCastException when the top page is not a payment page.
     */
    private val ExampleHost.page get() = topPage as BasePaymentActivity

    private fun ExampleHost.payBy(password: String): ExampleHost {
        page.requireView<EditText>(R.id.wbx_sdk_et_password).setText(password)
        page.requireView<View>(R.id.wbx_sdk_btn_confirm).performClick()
        // Returns without waiting; callers wait for the page they expect next.
        return this
    }

    private fun ExampleHost.resultPage() = runUntil { it.topPage is ResultActivity }.topPage as ResultActivity

    /**
     * toPlainString keeps the two-decimal form, such as 500.00, without an exponent.
     */
    private fun balance(walletId: String) = server.wallet(walletId).balance.toPlainString()

    @Test
    fun eachSourceShowsTheOrderAndPaysByPassword() {
        val walletId = wallet("W-pay-1")
        // The expected balance carries from one source to the next, so the order of the list
        // matters.
        var balance = BigDecimal("500.00")
        for (source in listOf("RECHARGE", "TRANSFER", "WITHHOLDING", "REDPACKET", "ONLINEPAY", "APP_PAY")) {
            val host = evoke(walletId, source)
            val page = host.page as ForcePasswordPaymentActivity
            assertEquals("¥100.00", page.requireView<TextView>(R.id.wbx_sdk_tv_pay_amount).text.toString())
            val group = page.requireView<RadioGroup>(R.id.wbx_sdk_rg_pay_means)
            val means = (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text.toString() }
            val cards = listOf("招商银行 **** **** **** 1234")
            // RECHARGE offers only the card; other sources list the balance first. After RECHARGE
            // the balance is 600.00, so TRANSFER shows 余额（¥600.00） before the card.
            assertEquals(if (source == "RECHARGE") cards else listOf("余额（¥$balance）") + cards, means)
            host.payBy("123456").resultPage().requireView<View>(R.id.wbx_sdk_btn_complete).performClick()
            // RECHARGE adds 100.00 and the others take it away, so the balance runs 600, 500, 400,
            // 300, 200, 100.
            balance += BigDecimal(if (source == "RECHARGE") "100.00" else "-100.00")
            assertEquals(listOf("$source SUCCESS"), host.host.results)
            assertEquals(balance.toPlainString(), balance(walletId))
            // resultObject holds the token of the last finished flow.
            assertEquals("T-$walletId-$source", WalletPay.resultObject)
        }
    }

    @Test
    fun wrongPasswordFailsWithTheServersCause() {
        val walletId = wallet("W-pay-2")
        val host = evoke(walletId, "TRANSFER").payBy("000000")
        val message = host.resultPage().requireView<TextView>(R.id.wbx_sdk_tv_result_message).text.toString()
        // The reported failure text must be the same as the message on the result page.
        assertEquals(listOf("TRANSFER FAIL $message"), host.host.results)
        assertEquals("支付密码错误，还可输入4次", message)
        // A refused payment leaves the balance untouched.
        assertEquals("500.00", balance(walletId))
    }

    @Test
    fun shortBalanceFailsWithTheServersCause() {
        // 50.00 does not cover the 100.00 order, so the server refuses it.
        val walletId = wallet("W-pay-3", balance = "50.00")
        // also waits for the result page but keeps the host for the checks.
        val host = evoke(walletId, "REDPACKET").payBy("123456").also { it.resultPage() }
        assertEquals(listOf("REDPACKET FAIL 余额不足"), host.host.results)
        assertEquals("50.00", balance(walletId))
    }

    @Test
    fun smsOrderTakesTheCode() {
        val walletId = wallet("W-pay-4")
        // This order is stored under token T-sms and asks for an SMS code after the password.
        server.addOrder(walletId, "TRANSFER", "100.00", needSms = true, token = "T-sms")
        // The wait ends once the latest dialog holds the SMS code field.
        val host = evoke(walletId, "TRANSFER", "T-sms").payBy("123456")
            .runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.wbx_sdk_et_sms_code) != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The code is the one the server last sent to this wallet.
        dialog.findViewById<EditText>(R.id.wbx_sdk_et_sms_code)!!.setText(server.lastSmsCode(walletId))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.resultPage()
        assertEquals(listOf("TRANSFER SUCCESS"), host.host.results)
        // 500.00 minus the 100.00 order.
        assertEquals("400.00", balance(walletId))
    }

    /** An order that leaves payAuthType to the host's default (FORCE_SCAN_FACE) is paid by face. */
    @Test
    fun facePayRunsThroughTheLivenessCheck() {
        val walletId = wallet("W-pay-5")
        // An empty payAuthType leaves the choice of auth to the host's default.
        server.addOrder(walletId, "ONLINEPAY", "100.00", token = "T-face").payAuthType = ""
        // Set before evoking, because the page is chosen when the flow starts.
        WalletPay.setDefaultValidatePasswordType(PayAuthType.FORCE_SCAN_FACE)
        try {
            val host = evoke(walletId, "ONLINEPAY", "T-face")
            assertTrue(host.page is ForceScanFacePaymentActivity)
            host.page.requireView<View>(R.id.wbx_sdk_btn_scan_face).performClick()
            host.runUntil { it.topPage is WbxSilentLivenessDialog }.topPage!!.findViewById<View>(R.id.wbx_sdk_btn_start_detect)!!.performClick()
            host.runUntil { it.topPage is WbxSilentLivenessActivity }
            // Advancing the clock by 2 s lets the liveness check finish and the payment go on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            host.resultPage()
            assertEquals(listOf("ONLINEPAY SUCCESS"), host.host.results)
            assertEquals("400.00", balance(walletId))
        } finally {
            // Restored even when an assertion fails, so later tests pay by password.
            WalletPay.setDefaultValidatePasswordType(PayAuthType.PAY_PASSWORD)
        }
    }

    @Test
    fun valueAddedEndsAfterTheTokenCheck() {
        val walletId = wallet("W-pay-6")
        // VALUE_ADDED reports its result without opening any page.
        val host = ExampleHost("M900", walletId, "T-va", "VALUE_ADDED").runUntil { it.host.results.isNotEmpty() }
        assertEquals(listOf("VALUE_ADDED SUCCESS"), host.host.results)
        assertTrue(host.pages.isEmpty())
    }
}
