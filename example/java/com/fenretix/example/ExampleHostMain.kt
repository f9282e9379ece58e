/*
 * A JUnit entry point that builds an ExampleHost from system properties and runs it until the host
 * has a result; the default token includes nanoTime, so each run gets a new order.
 */
package com.fenretix.example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the example host: mvn test -Dtest=ExampleHostMain -Dsource=FIRSTSET_PASSWORD
 * [-DmerchantId=... -DwalletId=... -Dtoken=...]. It prints each page the SDK opens, each SMS code
 * the stand-in wallet server sends (the code a person would read on the phone) and each result.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostMain {
    @Test
    fun run() {
        // Read once, so the SMS poll asks about the same wallet the host seeds.
        val walletId = System.getProperty("walletId", "W100")
        var sms: String? = null
        ExampleHost(
            System.getProperty("merchantId", "M100"),
            walletId,
            System.getProperty("token", "T-" + System.nanoTime()),
            System.getProperty("source", "FIRSTSET_PASSWORD")
        ).runUntil(System.getProperty("seconds", "5").toLong() * 1000) {
            // Prints a code only when it differs from the last one printed; the check runs on
            // every pass of runUntil.
            ExampleHost.server.lastSmsCode(walletId)?.takeIf { code -> code != sms }?.let { code ->
                sms = code
                println("SMS: $code")
            }
            // Stops at the first result; the seconds property, 5 by default, bounds the wait.
            it.host.results.isNotEmpty()
        }
    }
}
