/*
 * Drives the certificate flows end to end through ExampleHost against the wallet server shared as
 * ExampleHost.server, then checks the host's results, the key file through WalletPay and the kept
 * key through KeyMeta. installByPage walks the CertificateActivity path: it waits for the page,
 * waits for its phone text, types a code, confirms, and returns once there is a result or a toast.
 * installAuto uses AUTO_CHECK_CER, which installs with no page. The server and the installed
 * certificates outlive a single evoke, so each test uses its own wallet id, and the tamper test
 * resets the server's tamper mode in a finally block.
 */
package com.fenretix.sdk.wepay

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.pay.flow.chain.ResponseBodyConverter
import com.fenretix.example.ExampleHost
import com.fenretix.sdk.wepay.base.exception.ResultException
import com.fenretix.sdk.wepay.domain.bean.AuthResultBean
import com.fenretix.sdk.wepay.core.meta.KeyMeta
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.sdkex.wepay.R
import com.fenretix.stub.server.WalletServer.Request
import com.fenretix.stub.server.WalletServer.Tamper
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The certificate flows, from the example host against the stand-in wallet server. */
@RunWith(RobolectricTestRunner::class)
class CertificateTest {

    /**
     * One server for every ExampleHost; tests read lastSmsCode and requests from it and set tamper
     * on it, so changes to it reach later evokes.
     */
    private val server = ExampleHost.server

    /** Evokes [source] and confirms on the certificate page [code], else the code the server sent. */
    private fun installByPage(walletId: String, source: String, code: String? = null): ExampleHost {
        // The token is derived from the wallet id, e.g. W-cert-1 gives T-W-cert-1, and the
        // merchant is always M300.
        val host = ExampleHost("M300", walletId, "T-$walletId", source).runUntil { it.topPage is CertificateActivity }
        val page = host.topPage as CertificateActivity
        // The phone text is filled only once the page's data has arrived, so the code is typed
        // into a loaded page.
        host.runUntil { page.requireView<TextView>(R.id.wbx_sdk_tv_cert_phone).text.isNotEmpty() }
        // A null code takes the last SMS code the server sent for this wallet, so the default path
        // always confirms with the right code.
        page.requireView<EditText>(R.id.wbx_sdk_et_sms_code).setText(code ?: server.lastSmsCode(walletId))
        page.requireView<View>(R.id.wbx_sdk_btn_confirm).performClick()
        // Waiting on a toast as well as a result lets a refused code, which shows a toast and
        // sends no result, still return.
        return host.runUntil { it.host.results.isNotEmpty() || ShadowToast.shownToastCount() > 0 }
    }

    /**
     * The token can be overridden so the same wallet can be installed again; the tamper test needs
     * that because a token is accepted only once.
     */
    private fun installAuto(walletId: String, token: String = "T-$walletId") =
        ExampleHost("M300", walletId, token, "AUTO_CHECK_CER").runUntil { it.host.results.isNotEmpty() }

    @Test
    fun verifyCertForNewWalletInstallsWithTheSentCode() {
        val host = installByPage("W-cert-1", "VERIFY_CERT")
        assertEquals(listOf("VERIFY_CERT SUCCESS"), host.host.results)
        assertTrue(WalletPay.existsPrivateKeyCerFile("M300", "W-cert-1"))
        // Two calls must give the same device number.
        assertEquals(WalletPay.getDeviceNumber(), WalletPay.getDeviceNumber())
    }

    @Test
    fun manualCheckCerInstallsOnOnePage() {
        // Waits the given span for a second page that must never come; the page count below then
        // proves the install used one page.
        val host = installByPage("W-cert-2", "MANUAL_CHECK_CER").runUntil(1000) { it.pages.size > 1 }
        assertEquals(listOf("MANUAL_CHECK_CER SUCCESS"), host.host.results)
        assertEquals(1, host.pages.size)
        assertTrue(WalletPay.existsPrivateKeyCerFile("M300", "W-cert-2"))
        // showsLoading idles the main looper first, so a dismissal still pending would not count
        // as showing.
        assertFalse(host.host.showsLoading())
    }

    @Test
    fun autoCheckCerInstallsWithNoPage() {
        val host = installAuto("W-cert-3")
        assertEquals(listOf("AUTO_CHECK_CER SUCCESS"), host.host.results)
        assertTrue(host.pages.isEmpty())
        assertTrue(WalletPay.existsPrivateKeyCerFile("M300", "W-cert-3"))
    }

    @Test
    fun wrongCodeShowsTheServersCause() {
        // A code the server did not send, so the install is refused.
        val host = installByPage("W-cert-4", "VERIFY_CERT", code = "0000000")
        // The toast carries the cause text sent by the server.
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast())
        assertTrue(host.host.results.isEmpty())
        assertFalse(WalletPay.existsPrivateKeyCerFile("M300", "W-cert-4"))
    }

    @Test
    fun deleteCertRemovesTheCertificate() {
        installAuto("W-cert-5")
        // deleteCert answers with a map whose "delResult" entry is true on success.
        assertEquals(true, WalletPay.deleteCert("M300", "W-cert-5")["delResult"])
        assertFalse(WalletPay.existsPrivateKeyCerFile("M300", "W-cert-5"))
    }

    @Test
    fun clearWalletCacheDropsTheKeptKeys() {
        installAuto("W-cert-6")
        assertTrue(KeyMeta.hasPrivateKey("W-cert-6"))
        WalletPay.clearWalletCache()
        assertFalse(KeyMeta.hasPrivateKey("W-cert-6"))
        // clearWalletCache drops only the key KeyMeta keeps; the certificate file stays on disk.
        assertTrue(WalletPay.existsPrivateKeyCerFile("M300", "W-cert-6"))
    }

    @Test
    fun requestsAreSignedAndTamperedAnswersFail() {
        installAuto("W-cert-7")
        // A fresh token on a wallet that already has a certificate reaches a page, and the server
        // records the validateAndQueryInfo call as encrypted and signed.
        ExampleHost("M300", "W-cert-7", "T-cert-7a", "VERIFY_CERT").runUntil { it.pages.isNotEmpty() }
        assertTrue(server.requests.contains(Request("validateAndQueryInfo", "W-cert-7", encrypted = true, signed = true)))
        try {
            // Each tamper mode is paired with the cause the SDK must report. Both FIELD and PLAIN
            // fail the signature check, and DATA fails decryption.
            for ((tamper, cause) in listOf(Tamper.FIELD to "响应报文签名验证失败", Tamper.DATA to "响应报文解密失败",
                    Tamper.PLAIN to "响应报文签名验证失败")) {
                // The token T-cert-7-<tamper> differs each round, because a reused token fails
                // before any install.
                installAuto("W-cert-7", "T-cert-7-$tamper") // a failed evoke removes the certificate
                // Tamper is set only after the reinstall, so only the evoke below gets altered
                // answers.
                server.tamper = tamper
                // The token T-cert-7<tamper> (e.g. T-cert-7FIELD) has no dash, so it differs from
                // the reinstall token above.
                val host = ExampleHost("M300", "W-cert-7", "T-cert-7$tamper", "VERIFY_CERT").runUntil { it.host.results.isNotEmpty() }
                assertEquals("VERIFY_CERT FAIL $cause", host.host.results.first())
            }
        } finally {
            // The server is shared, so leaving a tamper mode set would break every later test.
            server.tamper = null
        }
    }

    /** A successful answer that does not parse as the expected result is a failure, not its text. */
    @Test
    fun anAnswerThatDoesNotParseFails() {
        val gson = Gson()
        // The converter is built from the same Gson instance and the adapter for AuthResultBean,
        // as the SDK's chain would build it.
        val converter = ResponseBodyConverter(gson, gson.getAdapter(AuthResultBean::class.java))
        assertThrows(ResultException::class.java) {
            // The body says SUCCESS, yet it must throw ResultException and not return a bean.
            converter.convert("{status:'SUCCESS', hasPassword:true}".toResponseBody("application/json".toMediaType()))
        }
    }
}
