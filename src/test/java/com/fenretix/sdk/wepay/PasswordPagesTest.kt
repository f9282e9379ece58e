/*
 * Runs the SDK's password pages in Robolectric through ExampleHost, against the shared
 * ExampleHost.server. Each test first registers a wallet and runs AUTO_CHECK_CER once to install
 * its certificate. It then evokes a source and waits until a SupportBarUI page is on top. The type
 * extension presses keys by their digit tags, confirms, and waits for a host result, a toast or
 * the visible error text, so each assertion reads settled page, host and server state.
 * Random-keyboard and default-validate-type are global WalletPay settings, so restoreDefaults
 * resets them after every test to keep tests independent of their order.
 */
package com.fenretix.sdk.wepay

import android.view.View
import android.widget.TextView
import com.fenretix.example.ExampleHost
import com.fenretix.sdk.wepay.features.validate.ValidatePasswordActivity
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.PayAuthType
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdk.wepay.ui.view.PasswordKeyboardView
import com.fenretix.sdkex.wepay.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The password pages, from the example host against the stand-in wallet server. */
@RunWith(RobolectricTestRunner::class)
class PasswordPagesTest {

    /**
     * One server is shared by all tests, so each test uses its own wallet id to keep its state
     * apart.
     */
    private val server = ExampleHost.server

    /**
     * The ten key labels in unshuffled order, "1" to "9" then "0"; keyboard.digits is compared
     * with this list, and with its sorted form to show a shuffle keeps the same keys.
     */
    private val inOrder = "1234567890".map { it.toString() }

    @After
    fun restoreDefaults() {
        // These settings outlive the test that changes them, so they are reset whatever the test
        // did.
        WalletPay.setRandomKeyboard(false)
        WalletPay.setDefaultValidatePasswordType(PayAuthType.PAY_PASSWORD)
    }

    /**
     * A wallet of M500 with [password] and a certificate on this device, then [source] evoked on it
     * with the server asking for [authItems].
     */
    private fun open(walletId: String, source: String, password: String?, vararg authItems: String): ExampleHost {
        // A null password leaves the wallet without a pay password, which the set-password tests
        // rely on.
        val wallet = server.addWallet(walletId, "M500", password = password)
        // The first host only installs the certificate; any reported result means that flow has
        // ended.
        ExampleHost("M500", walletId, "T-cert-$walletId", "AUTO_CHECK_CER").runUntil { it.host.results.isNotEmpty() }
        // Added only after the certificate run, so only the evoked flow below is asked for these
        // items.
        wallet.authItems.addAll(authItems)
        return ExampleHost("M500", walletId, "T-$walletId", source).runUntil { it.topPage is SupportBarUI }
    }

    /**
     * Throws ClassCastException when the top page is not a SupportBarUI.
     */
    private val ExampleHost.page get() = topPage as SupportBarUI

    private val ExampleHost.keyboard get() = page.requireView<PasswordKeyboardView>(R.id.wbx_sdk_password_keyboard)

    /** Types [digits] on the page's password keyboard and confirms. */
    private fun ExampleHost.type(digits: String): ExampleHost {
        // Captured before typing because confirming may bring up another page, and the wait below
        // must keep checking the page that was typed on.
        val page = page
        // Keys are found by their tag, not their position, so typing works on a shuffled keyboard
        // too.
        digits.forEach { keyboard.findViewWithTag<View>(it.toString()).performClick() }
        page.requireView<View>(R.id.wbx_sdk_btn_confirm).performClick()
        // Waits up to 1000 ms for whichever of the three outcomes comes first: a host result, any
        // toast, or the password error text becoming visible.
        return runUntil(1000) { it.host.results.isNotEmpty() || ShadowToast.shownToastCount() > 0 ||
                page.findViewById<View>(R.id.wbx_sdk_tv_pwd_error)?.visibility == View.VISIBLE }
    }

    @Test
    fun setPasswordTypedTwiceIsKeptByTheServer() {
        // With no password on the wallet, FIRSTSET_PASSWORD opens SetPwdActivity.
        val host = open("W-pwd-1", "FIRSTSET_PASSWORD", null)
        assertTrue(host.topPage is SetPwdActivity)
        // The random keyboard is off by default, so the keys come in order.
        assertEquals(inOrder, host.keyboard.digits)
        // The first entry sets the password and the second confirms it; the server keeps it only
        // once both match.
        host.type("135790").type("135790")
        assertEquals(listOf("FIRSTSET_PASSWORD SUCCESS"), host.host.results)
        assertEquals("135790", server.wallet("W-pwd-1").payPassword)
    }

    @Test
    fun differingEntriesAreRefusedOnThePage() {
        val host = open("W-pwd-2", "FIRSTSET_PASSWORD", null).type("135790").type("135791")
        // A mismatch is refused on the page: a toast, the tip back to the first-entry text, no
        // result, and no password on the server.
        assertEquals("两次输入的密码不一致，请重新设置", ShadowToast.getTextOfLatestToast())
        assertEquals("请设置6位数字支付密码", host.page.requireView<TextView>(R.id.wbx_sdk_tv_pwd_tip).text)
        assertTrue(host.host.results.isEmpty())
        assertNull(server.wallet("W-pwd-2").payPassword)
    }

    @Test
    fun validatePasswordWithTheRightPassword() {
        // The right password ends the flow at once with SUCCESS.
        val host = open("W-pwd-3", "VALIDATE_PASSWORD", "246810").type("246810")
        assertEquals(listOf("VALIDATE_PASSWORD SUCCESS"), host.host.results)
    }

    /** A wrong password shows the server's cause and count; back then ends the flow with FAIL. */
    @Test
    fun wrongPasswordShowsTheServersCauseThenBackCancels() {
        val host = open("W-pwd-4", "VALIDATE_PASSWORD", "246810").type("111111")
        val page = host.page
        // The text comes from the server: after one wrong entry it shows four tries left and one
        // error.
        assertEquals("支付密码错误，还可输入4次（已输错1次）", page.requireView<TextView>(R.id.wbx_sdk_tv_pwd_error).text)
        assertTrue(host.host.results.isEmpty())
        page.onBackPressed()
        // Gives the cancel up to 1000 ms to settle; one page is expected to remain afterwards.
        host.runUntil(1000) { it.pages.size > 1 }
        assertEquals(listOf("VALIDATE_PASSWORD FAIL 用户取消"), host.host.results)
        assertEquals(1, host.pages.size)
    }

    /** With no pay password the set-password page comes first; leaving it goes on to the validation. */
    @Test
    fun leavingTheInsertedSetPasswordPageGoesOn() {
        val host = open("W-pwd-5", "VALIDATE_PASSWORD", null)
        assertTrue(host.topPage is SetPwdActivity)
        host.page.onBackPressed()
        // Backing out of the inserted set-password page does not end the flow, so no result is
        // reported yet.
        host.runUntil { it.topPage is ValidatePasswordActivity }
        assertTrue(host.topPage is ValidatePasswordActivity)
        assertTrue(host.host.results.isEmpty())
    }

    /** The server's CHECK_PASSWORD step comes first; the right password leads on to the flow. */
    @Test
    fun checkPasswordStepLeadsOnToTheFlow() {
        // The CHECK_PASSWORD auth item makes CheckPwdActivity the first page.
        val host = open("W-pwd-8", "VALIDATE_PASSWORD", "246810", "CHECK_PASSWORD")
        assertTrue(host.topPage is CheckPwdActivity)
        host.type("246810").runUntil { it.topPage is ValidatePasswordActivity }
        assertTrue(host.topPage is ValidatePasswordActivity)
        assertTrue(host.host.results.isEmpty())
    }

    @Test
    fun randomKeyboardShufflesTheDigits() {
        // Set before open so the keyboard is built shuffled.
        WalletPay.setRandomKeyboard(true)
        val host = open("W-pwd-6", "VALIDATE_PASSWORD", "246810")
        assertNotEquals(inOrder, host.keyboard.digits)
        assertEquals(inOrder.sorted(), host.keyboard.digits.sorted())
        // Typing by tag still enters 246810 on the shuffled keys.
        host.type("246810")
        assertEquals(listOf("VALIDATE_PASSWORD SUCCESS"), host.host.results)
    }

    /** FORCE_SCAN_FACE validates by face only; FORCE_PAY_PASSWORD by the password only. */
    @Test
    fun validateTypeChoosesPasswordOrFace() {
        WalletPay.setDefaultValidatePasswordType(PayAuthType.FORCE_SCAN_FACE)
        val face = open("W-pwd-7", "VALIDATE_PASSWORD", "246810").page
        assertEquals(View.VISIBLE, face.requireView<View>(R.id.wbx_sdk_btn_scan_face).visibility)
        assertEquals(View.GONE, face.requireView<View>(R.id.wbx_sdk_password_keyboard).visibility)
        WalletPay.setDefaultValidatePasswordType(PayAuthType.FORCE_PAY_PASSWORD)
        // The wallet and its certificate already exist, so a second host with a fresh token is
        // evoked directly under the new default type.
        val password = ExampleHost("M500", "W-pwd-7", "T-pwd-7b", "VALIDATE_PASSWORD").runUntil { it.topPage is SupportBarUI }.page
        assertEquals(View.GONE, password.requireView<View>(R.id.wbx_sdk_btn_scan_face).visibility)
        assertEquals(View.VISIBLE, password.requireView<View>(R.id.wbx_sdk_password_keyboard).visibility)
    }
}
