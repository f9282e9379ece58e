package com.fenretix.example

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the example host under Robolectric: starts [ExampleHostActivity], then opens each page the
 * SDK starts, printing it, until the host has a result or the time is up.
 */
class ExampleHost(
    merchantId: String, walletId: String, token: String, source: String, requestId: String = "req-1"
) {
    val host: ExampleHostActivity

    companion object {
        val PERMISSIONS = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE
        )
    }

    /** The pages the SDK opened, in order. */
    val pages = ArrayList<Activity>()

    init {
        // Android creates the providers that manifests declare when the app starts, and the SDK's
        // installer starts the SDK; Robolectric creates them only when asked, so the runner does.
        Robolectric.setupContentProvider(FenretixContextHelper.Installer::class.java, "com.fenretix.sdkex.wepay.installer")
        // The person has allowed what the SDK asks for (storage, location, phone).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PERMISSIONS)
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity::class.java)
            .putExtra(ExampleHostActivity.MERCHANT_ID, merchantId)
            .putExtra(ExampleHostActivity.WALLET_ID, walletId)
            .putExtra(ExampleHostActivity.TOKEN, token)
            .putExtra(ExampleHostActivity.SOURCE, source)
            .putExtra(ExampleHostActivity.REQUEST_ID, requestId)
        host = Robolectric.buildActivity(ExampleHostActivity::class.java, intent).setup().get()
    }

    /** Pumps the main thread and opens started pages until [done] or [timeoutMs] has passed. */
    fun runUntil(timeoutMs: Long = 5000, done: (ExampleHost) -> Boolean): ExampleHost {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end && !done(this)) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) {
                open(next)
            } else {
                Thread.sleep(10)
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        return this
    }

    /** The page on top. */
    val topPage: Activity?
        get() = pages.lastOrNull { !it.isFinishing && !it.isDestroyed }

    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val page = Robolectric.buildActivity(cls, intent).setup().get()
        pages.add(page)
        println("PAGE: ${cls.simpleName} \"${page.title}\"")
    }
}
