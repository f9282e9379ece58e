package com.fenretix.example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the example host: mvn test -Dtest=ExampleHostMain -Dsource=FIRSTSET_PASSWORD
 * [-DmerchantId=... -DwalletId=... -Dtoken=...]. It prints each page the SDK opens and each result.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostMain {
    @Test
    fun run() {
        ExampleHost(
            System.getProperty("merchantId", "M100"),
            System.getProperty("walletId", "W100"),
            System.getProperty("token", "T-" + System.nanoTime()),
            System.getProperty("source", "FIRSTSET_PASSWORD")
        ).runUntil(System.getProperty("seconds", "5").toLong() * 1000) { it.host.results.isNotEmpty() }
    }
}
