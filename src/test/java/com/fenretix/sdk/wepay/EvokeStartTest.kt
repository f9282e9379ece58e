/*
 * Checks evoke's first steps from ExampleHost: a new wallet is sent to the certificate page with
 * no result yet, and a blank merchant id fails at once with no page opened.
 */
package com.fenretix.sdk.wepay

import com.fenretix.example.ExampleHost
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SDK starts with the host and evoke's first checks, from the example host. */
@RunWith(RobolectricTestRunner::class)
class EvokeStartTest {

    @Test
    fun newWalletOpensTheCertificatePageFirst() {
        val host = ExampleHost("M100", "W-new-1", "T-start-1", "FIRSTSET_PASSWORD")
            .runUntil { it.topPage is CertificateActivity }
        assertTrue(host.topPage is CertificateActivity)
        assertTrue(host.host.results.isEmpty())
    }

    @Test
    fun blankMerchantIdFailsAtOnce() {
        // An empty merchant id fails before any page; the wait is bounded in case no result came.
        val host = ExampleHost("", "W-new-2", "T-start-2", "FIRSTSET_PASSWORD")
            .runUntil(1000) { it.host.results.isNotEmpty() }
        assertEquals(listOf("FIRSTSET_PASSWORD FAIL 钱包初始化失败,商户编号不能为空"), host.host.results)
        // Failing at once means no page was ever opened.
        assertTrue(host.pages.isEmpty())
    }
}
