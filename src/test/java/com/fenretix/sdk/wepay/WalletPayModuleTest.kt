/*
 * Robolectric tests that drive WalletPayModule as a uni-app page would, through UniExampleHost,
 * which wraps a Context and records every answer given to its JS callback in received. The
 * end-to-end test also runs ExampleHost flows against the shared ExampleHost.server, calling
 * runUntil with a condition and then reading the host's results or top page. Settings the module
 * writes go to global state in WalletPay, FenretixConstants and DialogConfig, so restoreSettings
 * puts them back after each test and no test depends on another's order.
 */
package com.fenretix.sdk.wepay

import android.app.Activity
import android.view.View
import app.pay.flow.chain.DialogConfig
import app.pay.flow.chain.WePayClient
import com.fenretix.example.ExampleHost
import com.fenretix.example.UniExampleHost
import com.fenretix.sdk.wepay.constant.FenretixConstants
import com.fenretix.sdk.wepay.core.meta.KeyMeta
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.PayAuthType
import com.fenretix.sdk.wepay.net.bean.ToolBarBackColorStyle
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate
import com.fenretix.sdk.wepay.platform.decoration.impl.WidgetDecorationImpl
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity
import com.fenretix.sdkex.wepay.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException

/** WalletPayModule as a uni-app host calls it (UniExampleHost). */
@RunWith(RobolectricTestRunner::class)
class WalletPayModuleTest {

    /**
     * setup() takes the Activity through its start-up, so the module's instance Context is a real
     * Activity, the case that evoke accepts.
     */
    private fun uniPage() = UniExampleHost(Robolectric.buildActivity(Activity::class.java).setup().get())

    /**
     * Every value reset here is global and outlives the test, so without this a changed
     * environment, timeout or colour would leak into later tests.
     */
    @After
    fun restoreSettings() {
        WalletPay.setEnvironment("pro")
        // Drops the loopback address that the timeout test points UAT at.
        FenretixConstants.Environment.UAT.baseUrl = ""
        FenretixConstants.Http.timeoutSeconds = FenretixConstants.Http.DEFAULT_TIMEOUT_SECONDS
        // setColor's effect is read back from the decorations in DialogConfig.defaults, so fresh
        // BUTTON and TITLE_BAR decorations are set back.
        WalletPay.setWidgetDecoration(listOf(WidgetDecorationImpl(WidgetCate.BUTTON), WidgetDecorationImpl(WidgetCate.TITLE_BAR)))
        WalletPay.setToolBarBackImg(ToolBarBackColorStyle.AUTO)
        WalletPay.setDefaultValidatePasswordType(PayAuthType.PAY_PASSWORD)
        WalletPay.setDebug(false)
    }

    /** An installed wallet with no pay password: the uni page sets it and JS hears SUCCESS once. */
    @Test
    fun evokeFirstSetPasswordEndsWithSuccess() {
        // Running a certificate-check flow to its first result installs wallet W-uni-1 before the
        // uni call; its host Activity is reused below.
        val app = ExampleHost("M600", "W-uni-1", "T-uni-cert", "AUTO_CHECK_CER").runUntil { it.host.results.isNotEmpty() }
        // The stub server must hold an order under the token that the uni call sends.
        ExampleHost.server.addOrder("W-uni-1", "FIRSTSET_PASSWORD", token = "T-uni-pwd")
        // Sharing the host Activity lets the SDK's pages open over it, where runUntil can see
        // them.
        val uni = UniExampleHost(app.host)
        uni.module.evoke(uni.json("merchantId" to "M600", "walletId" to "W-uni-1", "token" to "T-uni-pwd",
            "source" to "FIRSTSET_PASSWORD", "requestId" to "r-uni"), uni.callback)
        val page = app.runUntil { it.topPage is SetPwdActivity }.topPage as SetPwdActivity
        // Two rounds of the same six digits: the first sets the password and the second confirms
        // it, so both entries match.
        repeat(2) {
            "135790".forEach { page.requireView<View>(R.id.wbx_sdk_password_keyboard).findViewWithTag<View>("$it").performClick() }
            page.requireView<View>(R.id.wbx_sdk_btn_confirm).performClick()
        }
        // Waits for the first answer before the second flow runs, so only the listener's removal
        // can keep a second answer out.
        app.runUntil { uni.received.isNotEmpty() }
        // The listener has removed itself: a later result (the used token refused) is not sent.
        ExampleHost("M600", "W-uni-1", "T-uni-pwd", "FIRSTSET_PASSWORD").runUntil { it.host.results.isNotEmpty() }
        // A single entry proves that the refusal from the second flow never reached JS.
        assertEquals("""[{"source":"FIRSTSET_PASSWORD","status":"SUCCESS","errorMsg":""}]""", uni.received.toString())
    }

    @Test
    fun evokeFailsForUnknownSourceAndNonActivityContext() {
        val uni = uniPage()
        // PAY_ALL is not accepted as a source, so the module answers FAIL at once.
        uni.module.evoke(uni.json("merchantId" to "M100", "walletId" to "W100", "token" to "T-uni-1",
            "source" to "PAY_ALL", "requestId" to "r1"), uni.callback)
        // An Application context takes the non-Activity path.
        val notActivity = UniExampleHost(RuntimeEnvironment.getApplication())
        notActivity.module.evoke(notActivity.json("merchantId" to "M100", "walletId" to "W100", "token" to "T-uni-2",
            "source" to "FIRSTSET_PASSWORD", "requestId" to "r2"), notActivity.callback)
        assertEquals("""[{"status":"FAIL","errorMsg":"source 参数不正确"}]""", uni.received.toString())
        // The non-Activity failure carries an empty errorMsg and, like the bad-source failure, no
        // source field.
        assertEquals("""[{"status":"FAIL","errorMsg":""}]""", notActivity.received.toString())
    }

    @Test
    fun deleteCerReturnsTheCertificatesMap() {
        val uni = uniPage()
        // A key file must exist for delResult to report a real deletion.
        val cer = KeyMeta.getKeyFile("W-del-1").apply { writeText("pfx") }
        uni.module.deleteCer(uni.json("merchantId" to "M100", "walletId" to "W-del-1"), uni.callback)
        val answer = uni.received.single()
        assertEquals("SUCCESS", answer["status"])
        assertEquals(true, answer["delResult"])
        // cerFile is the path of the same file the test wrote.
        assertEquals(cer.path, answer["cerFile"])
        // existCer is read after the deletion, so false shows that the file is gone.
        assertEquals(false, answer["existCer"])
    }

    @Test
    fun getSdkVersionReturnsTheVersion() {
        // sdkVersion is a property read: it answers with a map, not through the callback.
        val version = uniPage().module.sdkVersion
        assertEquals("SUCCESS", version["status"])
        assertEquals("1.1.7", version["version"])
    }

    /** The environment set picks the base URL; a server that never answers fails the call in time. */
    @Test
    fun setTimeoutSecondsBoundsTheClientsCalls() {
        val uni = uniPage()
        // Port 0 takes a free port. With backlog 1 the connection can be queued, but nothing ever
        // accepts or answers, so the call ends in a read timeout rather than a refused connection.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            FenretixConstants.Environment.UAT.baseUrl = "http://${silent.inetAddress.hostAddress}:${silent.localPort}/"
            uni.module.setEnvironment(uni.json("environment" to "uat"), uni.callback)
            uni.module.setTimeoutSeconds(uni.json("timeoutSeconds" to 1))
            val start = System.currentTimeMillis()
            // Any service call will do; authSms only has to reach the silent socket.
            assertThrows(SocketTimeoutException::class.java) { WePayClient.service.authSms(mapOf("phone" to "1")).execute() }
            // Finishing well under 5 s shows that the 1-second timeout was applied.
            assertTrue(System.currentTimeMillis() - start < 5000)
        }
    }

    @Test
    fun settingsReadTheirKeys() {
        val uni = uniPage()
        uni.module.setDefaultValidatePasswordType(uni.json("payModeOfVerifyPwd" to "optional"), uni.callback)
        // An unknown value still answers SUCCESS but leaves OPTIONAL in place, as the next
        // assertion shows.
        uni.module.setDefaultValidatePasswordType(uni.json("payModeOfVerifyPwd" to "FACE_ONLY"), uni.callback)
        assertEquals(PayAuthType.OPTIONAL, WalletPay.currentDefaultValidatePasswordType)
        assertEquals(listOf("SUCCESS", "SUCCESS"), uni.received.map { it["status"] })
        uni.module.setToolBarBackImg(uni.json("toolBarBackImgColor" to 0))
        assertEquals(ToolBarBackColorStyle.BLACK, DialogConfig.defaults.toolBarBackColorStyle)
        // With the key missing, the style becomes WHITE; it does not keep BLACK.
        uni.module.setToolBarBackImg(uni.json())
        assertEquals(ToolBarBackColorStyle.WHITE, DialogConfig.defaults.toolBarBackColorStyle)
        uni.module.setDebug(uni.json("debug" to true))
        // A missing debug key turns logging off instead of keeping the earlier true.
        uni.module.setDebug(uni.json())
        assertEquals(false, FenretixConstants.logEnabled)
    }

    @Test
    fun setColorFallsBackForMissingBadOrZeroColours() {
        val uni = uniPage()
        // Three cases in one call: a valid colour, an unparseable one and a fully transparent
        // zero; the title bar's text colour is not given at all.
        uni.module.setColor(uni.json("buttonColor" to "#FF0000", "toolBarColor" to "notacolour", "buttonTextColor" to "#00000000"))
        val button = DialogConfig.defaults.widgetDecorations.getValue(WidgetCate.BUTTON)
        val bar = DialogConfig.defaults.widgetDecorations.getValue(WidgetCate.TITLE_BAR)
        // Only #FF0000 is taken. The zero, bad and missing colours each fall back: #FFFFFF,
        // #f3f4f6 and #666666.
        assertEquals(listOf("#FF0000", "#FFFFFF", "#f3f4f6", "#666666"),
            listOf(button.getBackgroundColor(), button.getTextColor(), bar.getBackgroundColor(), bar.getTextColor()))
    }
}
