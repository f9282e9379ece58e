package com.fenretix.sdk.wepay

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import com.fenretix.example.ExampleHost
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.sdk.wepay.ui.view.dialog.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The rules evoke applies before any flow runs. */
@RunWith(RobolectricTestRunner::class)
class EvokeRulesTest {

    class HostLoading(context: Context) : AlertDialog(context)

    @Test
    fun aTokenIsUsedOnce() {
        ExampleHost("M100", "W-token", "T-once", "RECHARGE").runUntil { it.topPage is CertificateActivity }
        val again = ExampleHost("M100", "W-token", "T-once", "RECHARGE").runUntil { it.host.results.isNotEmpty() }
        assertEquals(listOf("RECHARGE FAIL Token已被使用，请使用新Token"), again.host.results)
    }

    @Test
    fun offlineAPaymentFailsWithTheNetworkMessage() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val host = ExampleHost("M100", "W-offline", "T-offline", "RECHARGE").runUntil { it.host.results.isNotEmpty() }
        assertEquals(listOf("RECHARGE FAIL 网络异常，请检查网络设置"), host.host.results)
        assertTrue(host.pages.isEmpty())
    }

    @Test
    fun theHostsLoadingClassIsShownWhileAStepStarts() {
        WalletPay.setCustomLoading(HostLoading::class.java)
        try {
            ExampleHost("M100", "W-loading", "T-loading", "VERIFY_CERT").runUntil { it.topPage is CertificateActivity }
            assertTrue(ShadowDialog.getShownDialogs().any { it is HostLoading })
        } finally {
            WalletPay.setCustomLoading(LoadingDialog::class.java)
        }
    }
}
