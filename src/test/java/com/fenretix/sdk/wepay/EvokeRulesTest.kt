/*
 * Checks the rules an evoke applies before or around any flow: a new wallet must install a
 * certificate first, a token is used once, an offline start fails, permissions must be granted,
 * and results go to the registered listeners on the main thread. Each test starts ExampleHost with
 * merchant M100 and its own wallet id, then steps the looper with runUntil until a page, a result
 * or a toast appears. answerPermissions opens the permission page with no permissions granted and
 * then answers it as the person would. The loading test swaps in HostLoading through
 * setCustomLoading and restores LoadingDialog in a finally block, because that setting stays in
 * force for later tests.
 */
package com.fenretix.sdk.wepay

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.pay.flow.chain.LoadingDialogHelper
import com.fenretix.example.ExampleHost
import com.fenretix.sdk.wepay.core.permission.FenretixPermissionActivity
import com.fenretix.sdk.wepay.core.permission.PermissionGroup
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListenerAdapter
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity
import com.fenretix.sdk.wepay.features.validate.ValidatePasswordActivity
import com.fenretix.sdk.wepay.ui.view.dialog.LoadingDialog
import com.fenretix.sdkex.wepay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The rules evoke applies before any flow runs. */
@RunWith(RobolectricTestRunner::class)
class EvokeRulesTest {

    /**
     * A plain dialog class of the host's own; the SDK must show an instance of it as its loading
     * dialog.
     */
    class HostLoading(context: Context) : AlertDialog(context)

    @Test
    fun aNewWalletInstallsItsCertificateSetsAPasswordThenValidates() {
        /**
         * VALIDATE_PASSWORD on a wallet with no certificate first opens CertificateActivity.
         */
        val host = ExampleHost("M100", "W-new", "T-new", "VALIDATE_PASSWORD").runUntil { it.topPage is CertificateActivity }
        val cert = host.topPage as CertificateActivity
        host.runUntil { cert.requireView<TextView>(R.id.wbx_sdk_tv_cert_phone).text.isNotEmpty() }
        cert.requireView<EditText>(R.id.wbx_sdk_et_sms_code).setText(ExampleHost.server.lastSmsCode("W-new"))
        cert.requireView<View>(R.id.wbx_sdk_btn_confirm).performClick()
        /**
         * type enters the digits and confirms. SetPwdActivity takes the password twice, to set it
         * and then to repeat it.
         */
        host.runUntil { it.topPage is SetPwdActivity }.type("135790")
        host.type("135790")
        host.runUntil { it.topPage is ValidatePasswordActivity }.type("135790")
        /**
         * Waits the given span for a second result; the assertion below then proves exactly one
         * was sent.
         */
        host.runUntil(1000) { it.host.results.size > 1 }
        assertEquals(listOf("VALIDATE_PASSWORD SUCCESS"), host.host.results)
    }

    @Test
    fun resultsReachEveryListenerOnTheMainThreadUntilItIsRemoved() {
        val heard = ArrayList<String>()
        val listener = object : OnEvokeResultListenerAdapter() {
            // Records whether the call ran on the main looper, plus the status and cause, so one
            // string checks all three.
            override fun onRechargeResult(status: Status, cause: String) {
                heard.add("${Looper.myLooper() == Looper.getMainLooper()} $status $cause")
            }
        }
        WalletPay.addOnEvokeResultListener(listener)
        // This evoke stops on the certificate page, but it has already used the token T-listen.
        ExampleHost("M100", "W-listen", "T-listen", "RECHARGE").runUntil { it.topPage is CertificateActivity }
        // Reusing the token fails, and the registered listener hears that failure.
        ExampleHost("M100", "W-listen", "T-listen", "RECHARGE").runUntil { heard.isNotEmpty() }
        WalletPay.removeOnEvokeResultListener(listener)
        // After removal this third failure still reaches the host's results but not the listener,
        // so heard keeps one entry.
        ExampleHost("M100", "W-listen", "T-listen", "RECHARGE").runUntil { it.host.results.isNotEmpty() }
        // "true" is the main-looper flag recorded above.
        assertEquals(listOf("true FAIL Token已被使用，请使用新Token"), heard)
    }

    @Test
    fun aTokenIsUsedOnce() {
        ExampleHost("M100", "W-token", "T-once", "RECHARGE").runUntil { it.topPage is CertificateActivity }
        // The first evoke used T-once, so the second fails with the token-reused cause.
        val again = ExampleHost("M100", "W-token", "T-once", "RECHARGE").runUntil { it.host.results.isNotEmpty() }
        assertEquals(listOf("RECHARGE FAIL Token已被使用，请使用新Token"), again.host.results)
    }

    @Test
    fun offlineAPaymentFailsWithTheNetworkMessage() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // With no active network, the evoke fails before opening any page.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val host = ExampleHost("M100", "W-offline", "T-offline", "RECHARGE").runUntil { it.host.results.isNotEmpty() }
        assertEquals(listOf("RECHARGE FAIL 网络异常，请检查网络设置"), host.host.results)
        assertTrue(host.pages.isEmpty())
    }

    /** Opens the permission page for a host that has not allowed them; the person allows [allowed]. */
    private fun answerPermissions(walletId: String, rationale: Boolean, vararg allowed: String): ExampleHost {
        val app = RuntimeEnvironment.getApplication()
        // grantPermissions = false makes the evoke stop on FenretixPermissionActivity.
        val host = ExampleHost("M100", walletId, "T-$walletId", "RECHARGE", grantPermissions = false)
            .runUntil { it.topPage is FenretixPermissionActivity }
        val page = host.topPage as FenretixPermissionActivity
        // The last request the page made gives the request code and permission list to answer
        // with.
        val request = shadowOf(page).lastRequestedPermission
        // Sets the same rationale flag for every requested permission; this flag separates a plain
        // denial from a permanent one.
        request.requestedPermissions.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, rationale) }
        // Only the listed permissions are granted; the rest stay refused.
        shadowOf(app).grantPermissions(*allowed)
        // Answers through the page's own callback with the request's code and permission list.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        return host
    }

    @Test
    fun permissionsDeniedStopTheFlowAndNeverAgainOpensTheSettings() {
        // With rationale shown and nothing allowed, this runs the looper a fixed span, since no
        // result is expected.
        val denied = answerPermissions("W-denied", rationale = true).runUntil(1500) { false }
        assertTrue(denied.host.results.isEmpty())
        // The toast is the denied text that PermissionGroup.LOCATION carries.
        assertEquals(PermissionGroup.LOCATION.denied, ShadowToast.getTextOfLatestToast())
        assertTrue(denied.pages.none { it is CertificateActivity })

        // With no rationale and the phone permissions refused, the flow sends the person to the
        // app's settings page, which ExampleHost records in outside.
        val never = answerPermissions("W-never", rationale = false, Manifest.permission.ACCESS_FINE_LOCATION).runUntil(1500) { Settings.ACTION_APPLICATION_DETAILS_SETTINGS in it.outside }
        assertTrue(Settings.ACTION_APPLICATION_DETAILS_SETTINGS in never.outside)
        assertTrue(never.pages.none { it is CertificateActivity })
    }

    @Test
    fun locationRefusedForGoodCountsAsGranted() {
        // With no rationale, location refused but both phone permissions allowed, the flow still
        // reaches the certificate page.
        val host = answerPermissions("W-location", rationale = false, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE)
            .runUntil { it.topPage is CertificateActivity }
        assertTrue(host.topPage is CertificateActivity)
    }

    @Test
    fun theHostsLoadingClassIsShownWhileAStepStarts() {
        // Every loading dialog the SDK shows from here on is a HostLoading.
        WalletPay.setCustomLoading(HostLoading::class.java)
        try {
            val host = ExampleHost("M100", "W-loading", "T-loading", "VERIFY_CERT").runUntil { it.topPage is CertificateActivity }
            // HostLoading must have been shown while the step started.
            assertTrue(ShadowDialog.getShownDialogs().any { it is HostLoading })
            val page = host.topPage as CertificateActivity
            host.runUntil { page.requireView<TextView>(R.id.wbx_sdk_tv_cert_phone).text.isNotEmpty() }
            // Hiding and then showing again checks that LoadingDialogHelper still drives the
            // host's dialog class.
            LoadingDialogHelper.hideLoadingDialog(page)
            assertFalse(page.showsLoading())
            LoadingDialogHelper.showLoadingDialog(page)
            assertTrue(page.showsLoading())
        } finally {
            // Puts back the SDK's own LoadingDialog so later tests are unaffected.
            WalletPay.setCustomLoading(LoadingDialog::class.java)
        }
    }
}
