/*
 * Tracks the host app's activities through lifecycle callbacks. Each created activity joins a
 * list, the latest created or resumed one becomes topActivity, and every registered
 * ActivityListener hears of it and of each destroy. install, called by the Installer provider,
 * stores the application context and registers the callbacks. Until it runs, context is lateinit,
 * so getContext, preferences and storage throw. The biz and work threads start only on first use
 * of their handlers.
 */
package com.fenretix.sdk.wepay.core.installer

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import app.pay.flow.chain.ActivityListener
import app.pay.flow.chain.WePayClient
import app.pay.flow.chain.WePayService
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's start: the application context, the activity in front, listeners of the activities,
 * the biz and work threads, preferences and storage folders. [Installer] starts it when the host
 * app starts.
 */
@SuppressLint("StaticFieldLeak")
object FenretixContextHelper : Application.ActivityLifecycleCallbacks {

    @JvmStatic
    val instance: FenretixContextHelper
        get() = this

    private lateinit var context: Context

    /**
     * Live activities in creation order; the last one becomes top when the top is destroyed.
     */
    private val activities = CopyOnWriteArrayList<Activity>()

    /**
     * Copy-on-write, so a listener may remove itself while being notified without breaking the
     * loop.
     */
    private val listeners = CopyOnWriteArrayList<ActivityListener>()

    private val bizThread by lazy { HandlerThread("fenretix-biz").apply { start() } }

    private val workThread by lazy { HandlerThread("fenretix-work").apply { start() } }

    private val bizHandler by lazy { Handler(bizThread.looper) }

    private val workHandler by lazy { Handler(workThread.looper) }

    /** What a flow leaves for the host (WalletPay.resultObject). */
    @JvmStatic
    var resultObject: Any? = null

    /** Set when the server's answer could not be trusted. */
    @Volatile
    var responseInvalid = false
        private set

    /** The wallet server's calls, on the client for the current environment and timeout. */
    val sWePayService: WePayService
        get() = WePayClient.service

    /**
     * Volatile, so a write from the main thread is seen by reads on the biz or work thread.
     */
    @Volatile
    var topActivity: Activity? = null
        private set

    /** Follows the app's activities from now on; a new application (a new test) replaces the old. */
    @JvmStatic
    fun install(context: Context) {
        val app = context.applicationContext ?: context
        // The same application installs only once, so its callbacks are registered once.
        if (this::context.isInitialized && this.context === app) return
        this.context = app
        // A new application starts with no known activities and no top.
        activities.clear()
        topActivity = null
        // Only an Application can register lifecycle callbacks; with any other context no activity
        // is tracked.
        if (app is Application) app.registerActivityLifecycleCallbacks(this)
    }

    @JvmStatic
    fun getContext(): Context = context

    fun topActivity(): Activity? = topActivity

    @JvmStatic
    fun setResponseInvalid(invalid: Boolean) {
        responseInvalid = invalid
    }

    fun registerActivityListener(listener: ActivityListener) {
        // Duplicates are skipped, so a listener hears each event once.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeActivityListener(listener: ActivityListener) {
        listeners.remove(listener)
    }

    fun bizHandler(): Handler = bizHandler

    fun workHandler(): Handler = workHandler

    fun getPreferences(): SharedPreferences = context.getSharedPreferences("fenretix_wepay_sdk", Context.MODE_PRIVATE)

    /**
     * Uses the external app folder for the type, or the same-named folder under internal files
     * when external storage is unavailable; mkdirs creates it if missing. Example:
     * DIRECTORY_DOCUMENTS gives Documents under the app's external files.
     */
    @JvmStatic
    fun getStorageDir(type: WbxStorageType): File =
        (context.getExternalFilesDir(type.type) ?: File(context.filesDir, type.type)).apply { mkdirs() }

    /** Finishes every live activity of the given classes. */
    fun finishActivities(classes: Array<out Class<out Activity>>) {
        // Matches exact classes, so subclasses of a listed page stay open. Pages already finishing
        // are skipped, and finish runs on each page's UI thread.
        activities.filter { classes.contains(it.javaClass) && !it.isFinishing }.forEach { activity ->
            activity.runOnUiThread { activity.finish() }
        }
    }

    private fun onTop(activity: Activity) {
        // Set before notifying, so listeners that call topActivity() see the new page.
        topActivity = activity
        listeners.forEach { it.onTopActivity(activity) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
        onTop(activity)
    }

    override fun onActivityResumed(activity: Activity) = onTop(activity)

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
        // If the top goes, the most recently created live activity takes over, or null when none
        // is left.
        if (topActivity === activity) topActivity = activities.lastOrNull()
        listeners.forEach { it.onDestroyActivity(activity) }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /**
     * Declared in the SDK's manifest, so the system creates it when the host app starts, as
     * Android libraries start themselves.
     */
    class Installer : ContentProvider() {
        override fun onCreate(): Boolean {
            // The system sets a provider's context before onCreate, so context!! holds here.
            install(context!!)
            return true
        }

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

        override fun getType(uri: Uri): String? = null

        override fun insert(uri: Uri, values: ContentValues?): Uri? = null

        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }
}
