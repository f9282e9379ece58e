/*
 * Runs the own-paycode flows in Robolectric through ExampleHost, against the shared
 * ExampleHost.server. wallet adds a wallet with password 123456 and installs its certificate;
 * evoke starts ACCESS_OWN_PAYCODE with an empty token. page waits for either a shown number or the
 * password dialog, answers the dialog with 123456, then waits for the number. Shown codes are
 * checked three ways: against server.paycodes, against the local PaycodeStore, and by decoding the
 * barcode and QR bitmaps with ZXing readers. The last test blocks PaycodeStore's background thread
 * with a latch, so one wallet's work is still queued when another wallet's store closes.
 */
package com.fenretix.sdk.wepay

import android.app.Activity
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.pay.flow.chain.PaycodeStore
import com.fenretix.example.ExampleHost
import com.fenretix.example.UniExampleHost
import com.fenretix.sdk.wepay.core.database.BatchEntity
import com.fenretix.sdk.wepay.core.database.PaycodeStatus
import com.fenretix.sdk.wepay.features.payment.ForcePasswordPaymentActivity
import com.fenretix.sdk.wepay.ui.activity.OwnPaycodeActivity
import com.fenretix.sdk.wepay.ui.activity.OwnPaycodeBottomFunctionDialogActivity
import com.fenretix.sdk.wepay.ui.activity.QrcodeDetailActivity
import com.fenretix.sdk.wepay.ui.activity.ResultActivity
import com.fenretix.sdkex.wepay.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Reader
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.oned.Code128Reader
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The own-paycode flows, from the example host against the stand-in wallet server. */
@RunWith(RobolectricTestRunner::class)
class PaycodeTest {

    /**
     * One server is shared by all tests; each test uses its own wallet id.
     */
    private val server = ExampleHost.server

    /** A wallet with pay password 123456 and its certificate installed; the host that installed it. */
    private fun wallet(id: String): ExampleHost {
        // The password 123456 is the one page() types into the opening dialog.
        server.addWallet(id, "M950", password = "123456", balance = "500.00")
        // Returns the certificate host so a test can reuse its host object, as the uni test does.
        return ExampleHost("M950", id, "T-cert-$id", "AUTO_CHECK_CER").runUntil { it.host.results.isNotEmpty() }
    }

    /** The password dialog showing, if any. */
    private fun asked() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }

    /** The paycode page of [host] once it shows a code, opening the paycode with the password if asked. */
    private fun page(host: ExampleHost): OwnPaycodeActivity {
        // Waits for whichever comes first, so the helper works whether or not the page asks for
        // the password.
        host.runUntil { it.number.isNotEmpty() || asked() != null }
        asked()?.let {
            // The !! makes the test fail at once if the dialog has no password field.
            it.findViewById<EditText>(R.id.wbx_sdk_et_password)!!.setText("123456")
            it.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        return host.runUntil { it.number.isNotEmpty() }.topPage as OwnPaycodeActivity
    }

    private fun evoke(walletId: String) = ExampleHost("M950", walletId, "", "ACCESS_OWN_PAYCODE")

    /**
     * Yields an empty string when the top page is not the paycode page or has no text, so it can
     * sit in wait conditions without throwing.
     */
    private val ExampleHost.number get() = (topPage as? OwnPaycodeActivity)?.requireView<TextView>(R.id.wbx_sdk_tv_paycode_number)?.text?.toString().orEmpty()

    /**
     * get() blocks until the store's async query has finished.
     */
    private fun stored(walletId: String) = PaycodeStore.getInstance(walletId).queryPaycodesAsync(0).get()

    /** What [reader] reads from the bitmap [view] shows. */
    private fun decoded(view: ImageView, reader: Reader): String {
        // The cast assumes the ImageView holds a BitmapDrawable; any other drawable throws.
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        // Copies the pixels row by row with a stride of the width, so a 300 by 300 bitmap fills
        // 90000 ints.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // HybridBinarizer turns the luminance into black and white for the reader; decode throws
        // when no code is found.
        return reader.decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    @Test
    fun pageShowsACodeOfTheStoredBatchAndEnlargesIt() {
        wallet("W-code-1")
        val host = evoke("W-code-1")
        val page = page(host)
        val code = host.number
        // The server maps every code it issued to the wallet that owns it.
        assertEquals("W-code-1", server.paycodes[code])
        // The shown code is marked DISPLAY in the local store, out of a stored batch of ten.
        assertEquals(PaycodeStatus.DISPLAY, stored("W-code-1").single { it.paycode == code }.usageStatus)
        assertEquals(10, stored("W-code-1").size)
        // Both the barcode and the QR image must encode exactly the number shown as text.
        assertEquals(code, decoded(page.requireView(R.id.wbx_sdk_iv_barcode), Code128Reader()))
        assertEquals(code, decoded(page.requireView(R.id.wbx_sdk_iv_qrcode), QRCodeReader()))
        // Tapping the QR code opens the detail page, which shows the same number and QR code.
        page.requireView<View>(R.id.wbx_sdk_iv_qrcode).performClick()
        val detail = host.runUntil { it.topPage is QrcodeDetailActivity }.topPage as QrcodeDetailActivity
        assertEquals(code, detail.requireView<TextView>(R.id.wbx_sdk_tv_paycode_number).text.toString())
        assertEquals(code, decoded(detail.requireView(R.id.wbx_sdk_iv_qrcode), QRCodeReader()))
    }

    /** The uni host's listener hears APP_PAY with the order; the taken code is not shown again. */
    @Test
    fun aMerchantsScanIsPaidByPasswordAndTheCodeIsNotShownAgain() {
        val app = wallet("W-code-2")
        // The uni host wraps the app host; its module evokes the flow from JSON arguments and
        // reports results to uni.received.
        val uni = UniExampleHost(app.host)
        uni.module.evoke(uni.json("merchantId" to "M950", "walletId" to "W-code-2", "token" to "",
            "source" to "ACCESS_OWN_PAYCODE", "requestId" to "r-code"), uni.callback)
        // The code is read from the QR image, as a merchant's scanner would read it.
        val code = decoded(page(app).requireView(R.id.wbx_sdk_iv_qrcode), QRCodeReader())
        // The server records a merchant scan of 30.00 and returns a token, later expected as
        // merchantOrderId.
        val token = server.scanPaycode(code, "30.00")
        // Advancing the main looper by POLL_MS lets the page's poll run and see the scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OwnPaycodeActivity.POLL_MS))
        val pay = app.runUntil { it.topPage is ForcePasswordPaymentActivity }.topPage as ForcePasswordPaymentActivity
        pay.requireView<EditText>(R.id.wbx_sdk_et_password).setText("123456")
        pay.requireView<View>(R.id.wbx_sdk_btn_confirm).performClick()
        (app.runUntil { it.topPage is ResultActivity }.topPage as Activity).findViewById<View>(R.id.wbx_sdk_btn_complete)!!.performClick()
        // Waits until the uni listener has a result, the paycode page is back on top, and it shows
        // a different code.
        app.runUntil { uni.received.isNotEmpty() && it.topPage is OwnPaycodeActivity && it.number != code }
        assertEquals("SUCCESS", uni.received.single().getString("status"))
        assertEquals("APP_PAY", uni.received.single().getString("source"))
        assertEquals(token, uni.received.single().getString("merchantOrderId"))
        // 500.00 minus the 30.00 scan leaves 470.00.
        assertEquals("470.00", server.wallet("W-code-2").balance.toPlainString())
        assertNotEquals(code, app.number)
        // The taken code is removed from the store, so it cannot be shown again.
        assertFalse(stored("W-code-2").any { it.paycode == code })
    }

    @Test
    fun aWrongOpeningPasswordShowsTheCauseAndAsksAgain() {
        wallet("W-code-5")
        // A fresh wallet has no stored codes yet, so the page asks for the opening password.
        val host = evoke("W-code-5").runUntil { asked() != null }
        val first = asked()!!
        first.findViewById<EditText>(R.id.wbx_sdk_et_password)!!.setText("654321")
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Compared by identity, so the wait ends only when a new dialog appears, not the first one
        // still in the shown list.
        host.runUntil { asked().let { it != null && it !== first } }
        assertEquals("支付密码错误，还可输入4次", ShadowToast.getTextOfLatestToast())
        // page() answers the second dialog with the right password.
        page(host)
        assertEquals("W-code-5", server.paycodes[host.number])
    }

    @Test
    fun offlineTheStoredCodeStillShows() {
        wallet("W-code-3")
        // The first visit stores a batch of codes; pressing back ends that flow with a result.
        val first = evoke("W-code-3").also { page(it) }
        val code = first.number
        first.topPage!!.onBackPressed()
        first.runUntil { it.host.results.isNotEmpty() }
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // With no active network the page must fall back to the stored codes.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // The request count before the offline visit; it must not grow.
        val requests = server.requests.size
        val host = evoke("W-code-3").runUntil { it.number.isNotEmpty() }
        assertEquals(code, host.number)
        // No request was made, so the code came from the local store and matches the one shown
        // before.
        assertEquals(requests, server.requests.size)
    }

    @Test
    fun closingRemovesTheStoredCodes() {
        wallet("W-code-4")
        val host = evoke("W-code-4")
        // The more button opens the bottom menu, which offers closing the paycode.
        page(host).requireView<View>(R.id.wbx_sdk_tv_more).performClick()
        val menu = host.runUntil { it.topPage is OwnPaycodeBottomFunctionDialogActivity }.topPage!!
        menu.findViewById<View>(R.id.wbx_sdk_tv_close_paycode)!!.performClick()
        host.runUntil { it.host.results.isNotEmpty() }
        assertEquals(listOf("ACCESS_OWN_PAYCODE SUCCESS"), host.host.results)
        assertTrue(stored("W-code-4").isEmpty())
        // Closing also turns the paycode off on the server, and every page then finishes.
        assertFalse(server.wallet("W-code-4").paycodeOpen)
        assertNull(host.runUntil { it.topPage == null }.topPage)
    }

    /** One wallet's store closing leaves another wallet's queued work to run, on the database they share. */
    @Test
    fun closingOneWalletsStoreKeepsAnothersQueuedWork() {
        wallet("W-code-6")
        // Opens both wallets' stores on the shared database before any work is queued.
        stored("W-code-6")
        stored("W-code-7")
        val busy = CountDownLatch(1)
        // Blocks the background thread until the latch counts down, so the insert below stays
        // queued.
        Handler(PaycodeStore.backgroundThread.looper).post { busy.await() }
        val queued = PaycodeStore.getInstance("W-code-6").insertBatchAsync(BatchEntity("B-code-6", "2099-01-01 00:00:00")) {}
        // The other wallet's store closes while this wallet's insert is still waiting.
        PaycodeStore.getInstance("W-code-7").close()
        busy.countDown()
        // Waits up to 5 s; a positive value shows the insert ran after the other store closed.
        assertTrue(queued.get(5, TimeUnit.SECONDS) > 0)
    }
}
