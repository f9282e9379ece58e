/*
 * Checks what remains after a flow ends: exactly one result, no SDK page left on top, and no
 * loading dialog showing, except that the result page stays until the person completes it. Two
 * helpers used across the tests are defined here: showsLoading, which reads a page's loading
 * dialog after letting delayed dismissals run, and type, which presses password keyboard keys and
 * confirms. endsWith combines the checks, running the looper past the end so late pages or results
 * would also show up. Both tests add their wallets to the shared server with a known password and
 * balance first.
 */
package com.fenretix.sdk.wepay

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import app.pay.flow.chain.LoadingDialogHelper
import com.fenretix.example.ExampleHost
import com.fenretix.sdk.wepay.features.payment.BasePaymentActivity
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.sdk.wepay.ui.activity.ResultActivity
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdk.wepay.ui.view.PasswordKeyboardView
import com.fenretix.sdkex.wepay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Whether the SDK's loading dialog shows on this page, once its delayed dismissals have run. */
internal fun Activity.showsLoading(): Boolean {
    // Runs 200 ms of the main looper so a dismissal posted with a delay runs before the check.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    // The dialog is found through the tag LoadingDialogHelper stores on the decor view; a missing
    // tag counts as not showing.
    return (window.decorView.getTag(LoadingDialogHelper.pageLoadingTag) as? Dialog)?.isShowing == true
}

/** Types [digits] on the top page's password keyboard and confirms. */
internal fun ExampleHost.type(digits: String): ExampleHost {
    val page = topPage as SupportBarUI
    // Each keyboard key is found by the tag of its digit, so "135790" presses keys "1", "3", "5",
    // "7", "9", "0" in order.
    digits.forEach { page.requireView<PasswordKeyboardView>(R.id.wbx_sdk_password_keyboard).findViewWithTag<View>(it.toString()).performClick() }
    page.requireView<View>(R.id.wbx_sdk_btn_confirm).performClick()
    return this
}

/** What an ended flow leaves behind, from the example host against the stand-in wallet server. */
@RunWith(RobolectricTestRunner::class)
class FlowEndTest {

    private val server = ExampleHost.server

    /**
     * All evokes here use wallet W-end-1 under M700 and wait for any SDK bar page.
     */
    private fun evoke(token: String, source: String) =
        ExampleHost("M700", "W-end-1", token, source).runUntil { it.topPage is SupportBarUI }

    /** The flow's one result is in, and neither its pages nor a loading dialog are left. */
    private fun ExampleHost.endsWith(result: String) {
        // Waits for a result with no page left, then keeps running 300 more so a page or result
        // that arrived late would still be caught.
        runUntil { it.host.results.isNotEmpty() && it.topPage == null }.runUntil(300) { false }
        assertEquals(listOf(result), host.results)
        assertNull(topPage)
        // The host's own page and every page not yet destroyed must show no loading dialog.
        assertFalse((pages + host).any { !it.isDestroyed && it.showsLoading() })
    }

    @Test
    fun endedFlowsCloseTheirPagesButTheResultPageWaitsForThePerson() {
        // A null password leaves the wallet without one, so FIRSTSET_PASSWORD below has work to
        // do.
        server.addWallet("W-end-1", "M700", password = null, balance = "500.00")
        // The certificate is installed first, so the later evokes go straight to their own pages.
        ExampleHost("M700", "W-end-1", "T-end-cert", "AUTO_CHECK_CER").runUntil { it.host.results.isNotEmpty() }
        // FIRSTSET_PASSWORD takes the password twice, to set it and then to repeat it.
        evoke("T-end-set", "FIRSTSET_PASSWORD").type("135790").type("135790").endsWith("FIRSTSET_PASSWORD SUCCESS")
        evoke("T-end-validate", "VALIDATE_PASSWORD").type("135790").endsWith("VALIDATE_PASSWORD SUCCESS")
        val pay = evoke("T-end-pay", "TRANSFER")
        (pay.topPage as BasePaymentActivity).requireView<EditText>(R.id.wbx_sdk_et_password).setText("135790")
        (pay.topPage as BasePaymentActivity).requireView<View>(R.id.wbx_sdk_btn_confirm).performClick()
        // The result is already sent while ResultActivity still stands, and nothing closes that
        // page during the extra wait.
        val result = pay.runUntil { it.topPage is ResultActivity }.runUntil(1000) { false }.topPage as ResultActivity
        assertEquals(listOf("TRANSFER SUCCESS"), pay.host.results)
        assertFalse(pay.host.showsLoading())
        // Only the person's tap on complete closes the result page; endsWith then finds nothing
        // left.
        result.requireView<View>(R.id.wbx_sdk_btn_complete).performClick()
        pay.endsWith("TRANSFER SUCCESS")
    }

    @Test
    fun backOnTheInsertedCertificatePageCancelsTheAskedPayment() {
        server.addWallet("W-end-2", "M700", password = "123456", balance = "500.00")
        val host = ExampleHost("M700", "W-end-2", "T-end-back", "TRANSFER").runUntil { it.topPage is CertificateActivity }
        // The payment wallet has no certificate, so the certificate page comes before payment;
        // backing out of it cancels the whole TRANSFER.
        host.topPage!!.onBackPressed()
        host.endsWith("TRANSFER FAIL 用户取消")
        // The payment page was never opened, and the balance below shows no money moved.
        assertTrue(host.pages.none { it is BasePaymentActivity })
        assertEquals("500.00", server.wallet("W-end-2").balance.toPlainString())
    }
}
