/*
 * Runs the safety settings flows in Robolectric through ExampleHost, against the shared
 * ExampleHost.server. open adds an M610 wallet with password 123456 and the chosen face flag,
 * installs its certificate, evokes ACCESS_SAFETY unless told otherwise, and waits for a
 * SupportBarUI page. The helpers find views on the top page, press keyboard keys by digit tag and
 * wait for a toast text. Each test drives one settings page and checks the server's stored
 * password, face flag or the host's result. The liveness outcome is forced to FAILED for one
 * attempt and reset in a finally block.
 */
package com.fenretix.sdk.wepay

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.fenretix.example.ExampleHost
import com.fenretix.sdk.wepay.other.liveness.silent.WbxSilentLivenessActivity
import com.fenretix.sdk.wepay.other.liveness.silent.WbxSilentLivenessDialog
import com.fenretix.sdk.wepay.ui.activity.FaceActivity
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity
import com.fenretix.sdk.wepay.ui.activity.SettingActivity
import com.fenretix.sdk.wepay.ui.activity.UserInfoActivity
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R
import com.fenretix.sensetime.Sensetime
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The safety settings flows, from the example host against the stand-in wallet server. */
@RunWith(RobolectricTestRunner::class)
class SafetySettingsTest {

    /**
     * One server is shared by all tests; each test uses its own wallet id.
     */
    private val server = ExampleHost.server

    /** A wallet of M610 with pay password 123456 and a certificate on this device, then [source] evoked on it. */
    private fun open(walletId: String, source: String = "ACCESS_SAFETY", faceOpen: Boolean = false): ExampleHost {
        // The face flag is set on the server before any page reads it.
        server.addWallet(walletId, "M610", password = "123456").faceOpen = faceOpen
        ExampleHost("M610", walletId, "T-cert-$walletId", "AUTO_CHECK_CER").runUntil { it.host.results.isNotEmpty() }
        return ExampleHost("M610", walletId, "T-$walletId", source).runUntil { it.topPage is SupportBarUI }
    }

    /**
     * Throws when the top page is not a SupportBarUI.
     */
    private fun ExampleHost.view(id: Int): View = (topPage as SupportBarUI).requireView(id)

    /**
     * Presses keys by their digit tag, so their order on the keyboard does not matter.
     */
    private fun View.type(digits: String) = digits.forEach { findViewWithTag<View>(it.toString()).performClick() }

    /**
     * Waits until the latest toast has exactly this text.
     */
    private fun toast(host: ExampleHost, text: String) = host.runUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun passwordIsChangedAfterTheOldOne() {
        val host = open("W-safe-1")
        // First a wrong old password, which the server refuses, then the right one, which changes
        // it.
        for ((old, toastText) in listOf("111111" to "支付密码错误，还可输入4次", "123456" to "支付密码已修改")) {
            host.view(R.id.wbx_sdk_item_modify_password).performClick()
            // The latest dialog is the modify-password dialog just opened.
            val dialog = ShadowDialog.getLatestDialog()
            // The same dialog takes the old password, the new one and the new one again, one per
            // confirm.
            for (password in listOf(old, "246810", "246810")) {
                dialog.findViewById<View>(R.id.wbx_sdk_password_keyboard)!!.type(password)
                dialog.findViewById<View>(R.id.wbx_sdk_btn_confirm)!!.performClick()
            }
            toast(host, toastText)
        }
        // Only the second round reached the server, so the new password is kept.
        assertEquals("246810", server.wallet("W-safe-1").payPassword)
    }

    @Test
    fun passwordIsFoundAgainWithTheSmsCode() {
        val host = open("W-safe-2")
        host.view(R.id.wbx_sdk_item_find_password).performClick()
        host.runUntil { it.topPage is FindPasswordActivity }.view(R.id.wbx_sdk_btn_get_code).performClick()
        // The masked phone number appears once the code request has been answered.
        host.runUntil { (it.view(R.id.wbx_sdk_tv_phone) as TextView).text.isNotEmpty() }
        host.view(R.id.wbx_sdk_password_keyboard).type("975310")
        (host.view(R.id.wbx_sdk_et_sms_code) as EditText).setText("000000")
        host.view(R.id.wbx_sdk_btn_confirm).performClick()
        // A wrong SMS code is refused and the old password stays on the server.
        toast(host, "短信验证码错误")
        assertEquals("123456", server.wallet("W-safe-2").payPassword)
        (host.view(R.id.wbx_sdk_et_sms_code) as EditText).setText(server.lastSmsCode("W-safe-2"))
        host.view(R.id.wbx_sdk_btn_confirm).performClick()
        // Success returns to SettingActivity without ending the flow, so no result is reported.
        host.runUntil { it.topPage is SettingActivity }
        assertEquals("975310", server.wallet("W-safe-2").payPassword)
        assertTrue(host.host.results.isEmpty())
    }

    @Test
    fun faceSwitchFollowsTheServer() {
        val host = open("W-safe-3", faceOpen = true)
        val switch = host.view(R.id.wbx_sdk_switch_face_pay) as Switch
        assertTrue(switch.isChecked)
        switch.performClick()
        // Switching off waits for both the server flag and the switch to turn off.
        host.runUntil { !server.wallet("W-safe-3").faceOpen && !switch.isChecked }
        // Without real-name status, switching on is refused with a toast and the switch stays off.
        server.wallet("W-safe-3").realName = "NONE"
        switch.performClick()
        toast(host, "请先完成实名认证")
        assertFalse(switch.isChecked)
        server.wallet("W-safe-3").realName = "SUCCESS"
        switch.performClick()
        host.runUntil { server.wallet("W-safe-3").faceOpen }
        assertTrue(switch.isChecked)
        // Leaving the settings page ends the flow with FAIL and the cancel cause.
        host.topPage!!.onBackPressed()
        assertEquals(listOf("ACCESS_SAFETY FAIL 用户取消"), host.runUntil { it.host.results.isNotEmpty() }.host.results)
    }

    @Test
    fun userInfoShowsTheMaskedNameAndId() {
        val host = open("W-safe-4")
        host.view(R.id.wbx_sdk_item_user_info).performClick()
        host.runUntil { it.topPage is UserInfoActivity && (it.view(R.id.wbx_sdk_tv_user_name) as TextView).text.isNotEmpty() }
        // The name keeps only its last character; the id number keeps its first four and last four
        // digits, with ten stars between, 18 characters in all.
        assertEquals("*三", (host.view(R.id.wbx_sdk_tv_user_name) as TextView).text.toString())
        assertEquals("1101**********1234", (host.view(R.id.wbx_sdk_tv_user_id_card_no) as TextView).text.toString())
        host.topPage!!.onBackPressed()
        host.runUntil { it.topPage is SettingActivity }
        assertTrue(host.host.results.isEmpty())
        // The wait never succeeds and only lets 300 ms pass; the settings page must then show no
        // loading state.
        assertFalse(host.runUntil(300) { false }.topPage!!.showsLoading())
    }

    @Test
    fun openFaceSwitchesFacePayOnAfterLiveness() {
        val host = open("W-safe-5", "ACCESS_SAFETY_OPEN_FACE")
        fun liveness() {
            host.view(R.id.wbx_sdk_btn_start_face).performClick()
            host.runUntil { it.topPage is WbxSilentLivenessDialog }.topPage!!.findViewById<View>(R.id.wbx_sdk_btn_start_detect)!!.performClick()
            host.runUntil { it.topPage is WbxSilentLivenessActivity }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
        // Forces the next liveness check to fail; finally resets it so later checks succeed.
        Sensetime.outcome = ResultCode.FAILED
        try {
            liveness()
            toast(host, "人脸识别失败，请重试")
        } finally {
            Sensetime.outcome = ResultCode.OK
        }
        // A failed check keeps FaceActivity on top and leaves face pay off on the server.
        assertTrue(host.topPage is FaceActivity)
        assertFalse(server.wallet("W-safe-5").faceOpen)
        // With the outcome back to OK, the second attempt switches face pay on and ends the flow
        // with SUCCESS.
        liveness()
        assertEquals(listOf("ACCESS_SAFETY_OPEN_FACE SUCCESS"), host.runUntil { it.host.results.isNotEmpty() }.host.results)
        assertTrue(server.wallet("W-safe-5").faceOpen)
        assertNull(host.runUntil { it.topPage == null }.topPage)
    }
}
