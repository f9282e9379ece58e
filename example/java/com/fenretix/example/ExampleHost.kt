/*
 * Runs ExampleHostActivity and every page the SDK starts under Robolectric, against one wallet
 * server per JVM. The constructor seeds that server, installs the SDK's provider, grants
 * permissions and sets up the host activity. runUntil then loops: it idles the main looper,
 * destroys finished pages after passing their results to the page they were opened over, resumes a
 * page that is on top again, and opens the next started activity. pages, controllers, paused and
 * openedOver are that loop's shared state, so pages must be opened only through open.
 */
package com.fenretix.example

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.fenretix.sdk.wepay.constant.FenretixConstants
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.stub.server.WalletServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * Runs the example host under Robolectric: starts [ExampleHostActivity], then opens each page the
 * SDK starts, printing it, until the host has a result or the time is up. The SDK talks to the
 * stand-in wallet server [server], where the merchant, the wallet and an order for the token are
 * added unless the caller added them before.
 */
class ExampleHost(
    merchantId: String, walletId: String, token: String, source: String, requestId: String = "req-1",
    grantPermissions: Boolean = true
) {
    /**
     * Set last in init, after the provider and permissions are in place, because onCreate already
     * evokes the SDK.
     */
    val host: ExampleHostActivity

    /**
     * Kept out of controllers so the finish pass never destroys the host; controllerOf still
     * searches it so the host can be paused and resumed.
     */
    private val hostController: ActivityController<ExampleHostActivity>

    companion object {
        // UniExampleHost grants this same set.
        val PERMISSIONS = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE
        )

        // Only these exact, case-sensitive source names get a 100.00 order in init; for example
        // TRANSFER gets 100.00 and FIRSTSET_PASSWORD gets 0.00.
        private val PAYMENTS = setOf("RECHARGE", "TRANSFER", "WITHHOLDING", "REDPACKET", "ONLINEPAY", "APP_PAY", "VALUE_ADDED")

        /** The stand-in wallet server, one per JVM; the SDK finds it through the base URL setting. */
        val server: WalletServer by lazy {
            // The property is set only when server is first read, and init reads it only when both
            // ids are non-blank.
            WalletServer.start().also { System.setProperty(FenretixConstants.Environment.PROPERTY_BASE_URL, it.baseUrl) }
        }
    }

    /** The pages the SDK opened, in order. */
    val pages = ArrayList<Activity>()

    init {
        // With a blank merchant or wallet id nothing is seeded, and the SDK runs against what the
        // server already holds.
        if (merchantId.isNotBlank() && walletId.isNotBlank()) {
            server.addMerchant(merchantId)
            // A wallet seen before keeps its balance and cards, so runs in one JVM share that
            // state.
            if (!server.wallets.containsKey(walletId)) {
                server.addWallet(walletId, merchantId, balance = "500.00")
                server.addCard(walletId, "6225880000001234")
            }
            // A token that already has an order keeps it unchanged.
            if (token.isNotBlank() && server.order(token) == null) {
                server.addOrder(walletId, source, if (source in PAYMENTS) "100.00" else "0.00", token = token)
            }
        }
        // Android creates the providers that manifests declare when the app starts, and the SDK's
        // installer starts the SDK; Robolectric creates them only when asked, so the runner does.
        Robolectric.setupContentProvider(FenretixContextHelper.Installer::class.java, "com.fenretix.sdkex.wepay.installer")
        // The person has allowed what the SDK asks for (storage, location, phone), or not yet.
        if (grantPermissions) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PERMISSIONS)
        // ExampleHostActivity.onCreate reads these back under the same keys, all as strings.
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity::class.java)
            .putExtra(ExampleHostActivity.MERCHANT_ID, merchantId)
            .putExtra(ExampleHostActivity.WALLET_ID, walletId)
            .putExtra(ExampleHostActivity.TOKEN, token)
            .putExtra(ExampleHostActivity.SOURCE, source)
            .putExtra(ExampleHostActivity.REQUEST_ID, requestId)
        // setup() runs create, start, postCreate, resume and visible, so the SDK is evoked before
        // this returns.
        hostController = Robolectric.buildActivity(ExampleHostActivity::class.java, intent).setup()
        host = hostController.get()
    }

    /**
     * Pages built by open, in opening order; destroyed ones are never removed, which is why the
     * finish pass also checks isDestroyed.
     */
    private val controllers = ArrayList<ActivityController<out Activity>>()

    /** Pages another page was opened over; they are resumed when they are on top again, as on Android. */
    private val paused = HashSet<Activity>()

    /**
     * Pumps the main thread, opens started pages and destroys finished ones, passing the result of
     * a page started for one back to its starter (as Android does), until [done] or [timeoutMs] has
     * passed.
     */
    fun runUntil(timeoutMs: Long = 5000, done: (ExampleHost) -> Boolean): ExampleHost {
        val end = System.currentTimeMillis() + timeoutMs
        // done is checked before each pass, so a condition that is already true only gets the
        // final idle.
        while (System.currentTimeMillis() < end && !done(this)) {
            // Runs posted main-thread work, including SDK callbacks, before finished pages are
            // examined.
            shadowOf(Looper.getMainLooper()).idle()
            controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach {
                // The result goes first, while the page still holds its result code and intent.
                deliverResult(it.get())
                it.pause().stop().destroy()
            }
            (topPage ?: host).takeIf { paused.remove(it) }?.let { controllerOf(it).resume() }
            // Opening comes after finishes and the resume, so a page started in this pass opens
            // over the page that is really on top; one intent is consumed per pass.
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) {
                open(next)
            } else {
                // With nothing to open, a short sleep lets work on other threads progress before
                // the next idle.
                Thread.sleep(10)
            }
        }
        // One more idle, so work posted by the last pass runs before the caller looks at state.
        shadowOf(Looper.getMainLooper()).idle()
        return this
    }

    /**
     * Matches by identity over the opened pages and the host; first throws NoSuchElementException
     * for an activity not built here.
     */
    private fun controllerOf(page: Activity) = (controllers + hostController).first { it.get() === page }

    /** The page on top. */
    val topPage: Activity?
        get() = pages.lastOrNull { !it.isFinishing && !it.isDestroyed }

    /** The page each page was opened over; it gets the page's result when the page finishes. */
    private val openedOver = HashMap<Activity, Activity>()

    /** Only a page started for a result has one to pass; the instrumentation knows no other. */
    private fun deliverResult(page: Activity) {
        // A page opened straight over the host has no entry, since topPage never returns the host,
        // and a destroyed launcher gets nothing.
        val launcher = openedOver[page]?.takeIf { !it.isDestroyed } ?: return
        // runCatching drops the error raised for a page the launcher has no request for.
        runCatching { shadowOf(launcher).receiveResult(page.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent) }
    }

    /** Pages of other apps the SDK asked for (such as the system settings), by action. */
    val outside = ArrayList<String>()

    private fun open(intent: Intent) {
        // An intent with no component is only recorded in outside and is never opened.
        if (intent.component == null) {
            outside.add(intent.action.orEmpty())
            println("OUTSIDE: ${intent.action}")
            return
        }
        // Only activity classes on this classpath can open; any other throws
        // ClassNotFoundException out of runUntil.
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        // Read before the new page joins pages, so this is the page being covered.
        val launcher = topPage
        (launcher ?: host).takeIf { paused.add(it) }?.let { controllerOf(it).pause() }
        // paused.add allows only one pause per covered page, and setup() then resumes the new page
        // after its launcher has paused.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        val page = controller.get()
        launcher?.let { openedOver[page] = it }
        controllers.add(controller)
        // Added last, so topPage returns this page for the next open or resume check.
        pages.add(page)
        println("PAGE: ${cls.simpleName} \"${page.title}\"")
    }
}
