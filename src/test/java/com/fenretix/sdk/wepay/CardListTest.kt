/*
 * Robolectric tests that drive the SDK's card pages through ExampleHost against an in-process
 * server object. openList creates a wallet with a password and cards on the server. It runs a
 * certificate-check host until it reports a result, then starts a card-list host and waits until
 * every row and the last logo show. The other helpers click through the add-card page, and the
 * tests check toasts, dialogs and the state the server records. Each test uses its own wallet id
 * on the one server.
 */
package com.fenretix.sdk.wepay

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.platform.app.InstrumentationRegistry
import app.pay.flow.chain.CrossfadeDrawable
import com.fenretix.example.ExampleHost
import com.fenretix.sdk.wepay.domain.bean.CardBean
import com.fenretix.sdk.wepay.other.picasso.Picasso
import com.fenretix.sdk.wepay.ui.activity.AddBankCardActivity
import com.fenretix.sdk.wepay.ui.activity.BankCardActivity
import com.fenretix.sdk.wepay.ui.activity.BindCardWebActivity
import com.fenretix.sdk.wepay.ui.activity.ResultActivity
import com.fenretix.sdkex.wepay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The card list and adding a card, from the example host against the stand-in wallet server. */
@RunWith(RobolectricTestRunner::class)
class CardListTest {

    /**
     * One server for every test in the class, reached through ExampleHost.
     */
    private val server = ExampleHost.server

    /**
     * Casts the top page, so it throws when the card list is not on top.
     */
    private fun list(host: ExampleHost) = (host.topPage as BankCardActivity).requireView<ListView>(R.id.wbx_sdk_lv_bank_cards)

    /**
     * Null until the row exists and its logo has been set as a CrossfadeDrawable.
     */
    private fun logo(host: ExampleHost, row: Int) =
        list(host).getChildAt(row)?.findViewById<ImageView>(R.id.wbx_sdk_iv_bank_logo)?.drawable as? CrossfadeDrawable

    /** A wallet with a pay password, a certificate and [cards], and its card list open. */
    private fun openList(walletId: String, vararg cards: String): ExampleHost {
        server.addWallet(walletId, "M900", password = "123456")
        cards.forEach { server.addCard(walletId, it) }
        // The first host must finish and report a result before the list host starts.
        ExampleHost("M900", walletId, "T-$walletId-cert", "AUTO_CHECK_CER").runUntil { it.host.results.isNotEmpty() }
        // The wait ends only when the list has every card and the last row's logo is set.
        return ExampleHost("M900", walletId, "T-$walletId", "ACCESS_CARDlIST")
            .runUntil { it.topPage is BankCardActivity && list(it).count == cards.size && logo(it, cards.size - 1) != null }
    }

    /** Opens the add-card page from the list and asks for a code for [cardNo]. */
    private fun submitCard(host: ExampleHost, cardNo: String): AddBankCardActivity {
        (host.topPage as BankCardActivity).requireView<View>(R.id.wbx_sdk_btn_add_card).performClick()
        // Waits for the add-card page to come on top before filling it in.
        val page = host.runUntil { it.topPage is AddBankCardActivity }.topPage as AddBankCardActivity
        page.requireView<EditText>(R.id.wbx_sdk_et_card_no).setText(cardNo)
        page.requireView<EditText>(R.id.wbx_sdk_et_phone).setText("13900139000")
        page.requireView<View>(R.id.wbx_sdk_btn_get_code).performClick()
        // Stops once the page has left the top or a toast has appeared.
        host.runUntil { it.topPage !is AddBankCardActivity || ShadowToast.shownToastCount() > 0 }
        return page
    }

    /**
     * A null code leaves the field empty, since TextView.setText treats null as empty text.
     */
    private fun confirm(host: ExampleHost, page: AddBankCardActivity, code: String?) {
        page.requireView<EditText>(R.id.wbx_sdk_et_sms_code).setText(code)
        page.requireView<View>(R.id.wbx_sdk_btn_confirm).performClick()
        // Requires more than one toast, so a toast shown while asking for the code does not end
        // the wait by itself.
        host.runUntil { it.topPage is ResultActivity || ShadowToast.shownToastCount() > 1 }
    }

    @Test
    fun listShowsTheCardsWithLogosDownloadedOnce() {
        // Counts the server's requests for that one logo, so the test can tell a download from a
        // cache hit.
        val logoRequests = { server.requests.count { it.call == "bank/CMB/logo.png" } }
        val before = logoRequests()
        // Both cards map to the same logo path, so one download is expected across both rows and
        // the second list.
        val host = openList("W-card-1", "6225880000001111", "6225880000002222")
        assertEquals("招商银行", list(host).getChildAt(0).findViewById<TextView>(R.id.wbx_sdk_tv_bank_name)?.text)
        // A second list for the same wallet under a new token. Its logo must come from Picasso's
        // memory cache.
        val again = ExampleHost("M900", "W-card-1", "T-W-card-1b", "ACCESS_CARDlIST").runUntil { it.topPage is BankCardActivity && logo(it, 1) != null }
        assertEquals(Picasso.LoadedFrom.MEMORY, logo(again, 1)!!.loadedFrom)
        // Exactly one download in total.
        assertEquals(before + 1, logoRequests())
    }

    @Test
    fun unbindRemovesTheCard() {
        val host = openList("W-card-2", "6225880000003333")
        // Clicking the row brings up a dialog, and its positive button confirms the unbind.
        list(host).performItemClick(list(host).getChildAt(0), 0, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits for the list to empty, then checks the server's side too.
        host.runUntil { list(it).count == 0 }
        assertTrue(server.wallet("W-card-2").cards.isEmpty())
    }

    @Test
    fun cardAddedWithTheSmsCodeIsListed() {
        val host = openList("W-card-3", "6225880000004444")
        val page = submitCard(host, "6225880000005555")
        // Uses the code the server last sent for this wallet.
        confirm(host, page, server.lastSmsCode("W-card-3"))
        val result = host.topPage as ResultActivity
        assertEquals("绑卡成功", result.requireView<TextView>(R.id.wbx_sdk_tv_result_status).text)
        result.requireView<View>(R.id.wbx_sdk_btn_complete).performClick()
        host.runUntil { it.topPage is BankCardActivity }
        // Android resumes the page beneath once the pages above have gone.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.topPage)
        // Waits for the new card to appear as the second row, masked down to its last four digits.
        host.runUntil { list(it).count == 2 }
        assertEquals("**** **** **** 5555", (list(host).getItemAtPosition(1) as CardBean).bankCardNumberDesc)
        // No result reaches the host from adding a card.
        assertEquals(listOf<String>(), host.host.results)
    }

    @Test
    fun wrongSmsCodeIsRefusedWithTheServersCauseAndBackLeaves() {
        val host = openList("W-card-4", "6225880000006666")
        val page = submitCard(host, "6225880000007777")
        // A code the server does not accept.
        confirm(host, page, "000000")
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast())
        // The new number must not be bound on the server.
        assertTrue(server.wallet("W-card-4").cards.none { it.number == "6225880000007777" && it.bound })
        // Back leaves the add-card step for the list, and the host hears nothing of it.
        page.onBackPressed()
        // With a condition that never holds, runUntil simply runs for the given time, letting the
        // back navigation finish.
        host.runUntil(2000) { false }
        assertTrue(host.topPage is BankCardActivity)
        assertEquals(listOf<String>(), host.host.results)
    }

    @Test
    fun redirectBankOpensItsBindingPage() {
        val host = openList("W-card-5", "6225880000008888")
        // For this number, submitCard's wait ends because the add-card page left the top.
        submitCard(host, "6228480000009999")
        val web = (host.topPage as BindCardWebActivity).requireView<WebView>(R.id.wbx_sdk_web_view)
        // The web view must load the bank's binding path on the server's base URL, with a
        // bindCardId query.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith(server.baseUrl + "bank/ABC/bind?bindCardId="))
    }
}
