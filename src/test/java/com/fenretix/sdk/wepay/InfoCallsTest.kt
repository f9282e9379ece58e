/*
 * Checks what WalletPay reports to the host: its list of pages exempt from screen adaptation must
 * match the manifest's declared SDK activities. It also checks that setDebug switches the
 * Fenretix-Debug log on and off for later calls.
 */
package com.fenretix.sdk.wepay

import android.content.pm.PackageManager
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListenerAdapter
import com.fenretix.sdk.wepay.interfaces.WalletPay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** What the host reads about the SDK, and its debug log switch. */
@RunWith(RobolectricTestRunner::class)
class InfoCallsTest {

    @Test
    fun notRequiredScreenAdaptListHoldsEveryDeclaredPage() {
        val app = RuntimeEnvironment.getApplication()
        // Reads every activity the package declares and keeps those under com.fenretix.sdk.
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES)
            .activities!!.map { it.name }.filter { it.startsWith("com.fenretix.sdk") }
        // Sorting both lists makes the comparison ignore order.
        assertEquals(declared.sorted(), WalletPay.notRequiredScreenAdaptList().map { it.name }.sorted())
    }

    @Test
    fun setDebugSwitchesTheDebugLog() {
        val listener = object : OnEvokeResultListenerAdapter() {}
        // Counts the entries in the Fenretix-Debug log that contain the text.
        fun logged(text: String) = ShadowLog.getLogsForTag("Fenretix-Debug").count { text in it.msg }
        WalletPay.setDebug(true)
        WalletPay.addOnEvokeResultListener(listener)
        // Debug is switched off before the removal, so only the add call is logged.
        WalletPay.setDebug(false)
        WalletPay.removeOnEvokeResultListener(listener)
        assertEquals(1, logged("addOnEvokeResultListener"))
        assertEquals(0, logged("removeOnEvokeResultListener"))
    }
}
