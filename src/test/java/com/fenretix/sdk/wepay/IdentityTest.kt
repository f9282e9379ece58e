/*
 * Runs the real-name flow AUTH_PERSON against server wallets set up with a real-name state and a
 * list of authItems, which decide which steps are inserted. open adds the wallet under M710,
 * installs its certificate with AUTO_CHECK_CER, then evokes AUTH_PERSON and returns at the first
 * auth page or result. The tests then drive pages through view and identity, wait for toasts with
 * toast, and finally check the wallet the server keeps. The full path goes from identity entry
 * through ID card photos and OCR to face and silent liveness, and each finished step removes its
 * item from the server's list.
 */
package com.fenretix.sdk.wepay

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fenretix.example.ExampleHost
import com.fenretix.sdk.wepay.other.liveness.silent.WbxSilentLivenessActivity
import com.fenretix.sdk.wepay.other.liveness.silent.WbxSilentLivenessDialog
import com.fenretix.sdk.wepay.ui.activity.AuthImageSourceActivity
import com.fenretix.sdk.wepay.ui.activity.AuthenticationActivity
import com.fenretix.sdk.wepay.ui.activity.AuthenticationPhoneActivity
import com.fenretix.sdk.wepay.ui.activity.CameraActivity
import com.fenretix.sdk.wepay.ui.activity.FaceActivity
import com.fenretix.sdk.wepay.ui.activity.UploadIdCardActivity
import com.fenretix.sdk.wepay.ui.activity.UploadIdCardResultActivity
import com.fenretix.sdkex.wepay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The real-name check (AUTH_PERSON) and the steps the server's authItems insert, from the example host. */
@RunWith(RobolectricTestRunner::class)
class IdentityTest {

    private val server = ExampleHost.server

    /** A wallet of M710 the server holds as [realName] and asking for [authItems], with a certificate, then AUTH_PERSON. */
    private fun open(walletId: String, realName: String, vararg authItems: String): ExampleHost {
        // realName and authItems are set on the wallet object the server keeps, before any evoke
        // reads them.
        server.addWallet(walletId, "M710", password = "123456").also { it.realName = realName; it.authItems.addAll(authItems) }
        // The certificate token T-cert-<id> differs from the AUTH_PERSON token, since each token
        // is accepted once.
        ExampleHost("M710", walletId, "T-cert-$walletId", "AUTO_CHECK_CER").runUntil { it.host.results.isNotEmpty() }
        return ExampleHost("M710", walletId, "T-$walletId", "AUTH_PERSON")
            .runUntil { it.topPage is AuthenticationActivity || it.topPage is AuthenticationPhoneActivity || it.host.results.isNotEmpty() }
    }

    /**
     * Throws if there is no top page or no such view on it.
     */
    private fun ExampleHost.view(id: Int): View = topPage!!.findViewById<View>(id)!!

    private fun ExampleHost.identity(name: String, idCardNo: String) {
        (view(R.id.wbx_sdk_et_real_name) as EditText).setText(name)
        (view(R.id.wbx_sdk_et_id_card_no) as EditText).setText(idCardNo)
        view(R.id.wbx_sdk_btn_confirm).performClick()
    }

    /**
     * Waits until the latest toast has exactly this text.
     */
    private fun toast(host: ExampleHost, text: String) = host.runUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun uncheckedWalletGoesThroughIdentityIdCardAndLiveness() {
        // An unchecked wallet with identity, ID card picture and person items goes through every
        // step.
        val host = open("W-id-1", "NONE", "AUTH_USER", "AUTH_IDCARD_PIC", "AUTH_PERSON")
        host.identity("张三", "110101199001011234")
        host.runUntil { it.topPage is UploadIdCardActivity }
        for (side in listOf(R.id.wbx_sdk_iv_id_card_front, R.id.wbx_sdk_iv_id_card_back)) {
            // For each side: tap its image, choose to take a photo, take the picture, then wait
            // until the upload page shows a bitmap on that side.
            host.view(side).performClick()
            host.runUntil { it.topPage is AuthImageSourceActivity }.view(R.id.wbx_sdk_btn_take_photo).performClick()
            host.runUntil { it.topPage is CameraActivity }.view(R.id.wbx_sdk_btn_take_picture).performClick()
            host.runUntil { it.topPage is UploadIdCardActivity && (it.view(side) as ImageView).drawable is BitmapDrawable }
        }
        host.view(R.id.wbx_sdk_btn_confirm).performClick()
        host.runUntil { it.topPage is UploadIdCardResultActivity }
        // The OCR result page shows the name and number that were entered.
        assertEquals("张三", (host.view(R.id.wbx_sdk_tv_ocr_name) as TextView).text.toString())
        assertEquals("110101199001011234", (host.view(R.id.wbx_sdk_tv_ocr_id_card_no) as TextView).text.toString())
        host.view(R.id.wbx_sdk_btn_confirm).performClick()
        host.runUntil { it.topPage is FaceActivity }.view(R.id.wbx_sdk_btn_start_face).performClick()
        host.runUntil { it.topPage is WbxSilentLivenessDialog }.view(R.id.wbx_sdk_btn_start_detect).performClick()
        host.runUntil { it.topPage is WbxSilentLivenessActivity }
        // Runs 2 s of the main looper so the liveness page's delayed steps finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("AUTH_PERSON SUCCESS"), host.runUntil { it.host.results.isNotEmpty() }.host.results)
        val wallet = server.wallet("W-id-1")
        assertEquals("SUCCESS", wallet.realName)
        // Success leaves the server's wallet checked, with pictures held and no items left.
        assertTrue(wallet.idCardPictures && wallet.authItems.isEmpty())
    }

    @Test
    fun identityTheServerDoesNotMatchIsRefusedWithItsCause() {
        // The server's check refuses a name that differs from its record.
        val host = open("W-id-2", "NONE", "AUTH_USER")
        host.identity("李四", "110101199001011234")
        toast(host, "姓名与实名信息不一致")
        assertTrue(host.topPage is AuthenticationActivity)
        // A refused step keeps its item on the server.
        assertEquals(listOf("AUTH_USER"), server.wallet("W-id-2").authItems)
    }

    @Test
    fun checkedWalletEndsAtOnce() {
        // A checked wallet with no items ends at once, with a result that carries a message.
        val host = open("W-id-3", "SUCCESS")
        assertEquals(listOf("AUTH_PERSON SUCCESS 认证成功"), host.host.results)
        assertTrue(host.pages.none { it is FaceActivity })
    }

    @Test
    fun smsCheckIsAnInsertedStep() {
        // CHECK_SMS alone is inserted as a step even though the wallet is already checked.
        val host = open("W-id-4", "SUCCESS", "CHECK_SMS")
        // The phone text appears once the page has its data.
        host.runUntil { (it.view(R.id.wbx_sdk_tv_phone) as TextView).text.isNotEmpty() }
        (host.view(R.id.wbx_sdk_et_sms_code) as EditText).setText("000000")
        host.view(R.id.wbx_sdk_btn_confirm).performClick()
        toast(host, "短信验证码错误")
        (host.view(R.id.wbx_sdk_et_sms_code) as EditText).setText(server.lastSmsCode("W-id-4"))
        host.view(R.id.wbx_sdk_btn_confirm).performClick()
        assertEquals(listOf("AUTH_PERSON SUCCESS 认证成功"), host.runUntil { it.host.results.isNotEmpty() }.host.results)
        assertTrue(server.wallet("W-id-4").authItems.isEmpty())
    }
}
