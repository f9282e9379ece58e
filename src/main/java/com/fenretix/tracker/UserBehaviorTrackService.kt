/*
 * Collects points from any thread and routes them into storage through a bound service. point
 * builds a PointInfo on the calling thread, then, under the waiting lock, either takes the binder
 * when ready or queues the point and asks to bind. onConnected posts to the uploader thread a task
 * that drains the queue and sets ready, so queued points are saved before later ones.
 * onDisconnected clears ready, so new points queue again until the next connection.
 */
package com.fenretix.tracker

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.util.Log
import app.pay.flow.chain.ConnectionListener
import app.pay.flow.chain.TrackerServiceConnection
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.core.meta.KeyMeta
import com.fenretix.tracker.kernel.net.NetworkBehaviorTrackUploader
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Behaviour points of the SDK. Nothing is recorded before the SDK has its context. The first point
 * after that binds NetworkBehaviorTrackService; points made until the binding is up and the
 * server's config has answered wait in a short queue, then go to the service's binder, which
 * stores them while tracking is enabled. A point never throws.
 */
object UserBehaviorTrackService : ConnectionListener<TrackerServiceConnection> {

    private const val TAG = "UserBehaviorTrack"
    /**
     * When the queue already holds 100 points, the oldest is dropped to make room for the new one.
     */
    private const val MAX_WAITING = 100

    /**
     * Reports connect and disconnect back to this object through ConnectionListener.
     */
    private val connection = TrackerServiceConnection(this)
    private val waiting = ArrayDeque<PointInfo>()

    /**
     * The context last passed to bindService. bind reads it without a lock as a fast check.
     */
    @Volatile
    private var boundContext: Context? = null

    /** Bound and the config fetched; guarded by [waiting]. */
    private var ready = false

    /**
     * Shorthand for a point with no source and no maps.
     */
    @JvmStatic
    fun point(event: String) = point(null, event)

    @JvmStatic
    fun point(
        source: String?,
        event: String?,
        params: Map<*, *>? = null,
        returnValue: Map<*, *>? = null,
        exception: Map<*, *>? = null
    ) {
        try {
            // If getting the context fails, even by throwing, the SDK is not set up yet and the
            // point is skipped silently.
            val context = (try {
                FenretixContextHelper.getContext()
            } catch (e: Throwable) {
                null
            }) ?: return
            // Fields are captured on the caller's thread. An empty walletId is stored as null. A
            // new SimpleDateFormat is made per call, since one instance is not thread-safe.
            val info = PointInfo(
                Process.myPid(), Process.myTid(), appName(context), context.packageName,
                "${Build.MANUFACTURER} ${Build.MODEL}; Android ${Build.VERSION.RELEASE}", appVersion(context),
                KeyMeta.walletId.ifEmpty { null },
                "Android", SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(Date()),
                source, event, callerMethod(), toJson(params), toJson(returnValue), toJson(exception)
            )
            // Reading ready and queueing share one lock with the drain in onConnected. A point
            // therefore cannot enter the queue just after it was emptied and then wait for the
            // next connection.
            val binder = synchronized(waiting) {
                connection.binder.takeIf { ready }.also {
                    if (it == null) {
                        if (waiting.size == MAX_WAITING) waiting.removeFirst()
                        waiting.addLast(info)
                    }
                }
            }
            // Saving runs outside the lock. bind is called for every queued point but returns
            // early once this context has been bound.
            if (binder != null) binder.savePoint(info) else bind(context)
        } catch (e: Throwable) {
            // Catches Throwable, so tracking never breaks the caller.
            Log.w(TAG, "point dropped: $event", e)
        }
    }

    /**
     * Drops the points still waiting for the binding and, while bound, the stored ones.
     */
    @JvmStatic
    fun clearRecord() {
        // The queue is cleared here; connection.clearRecords handles the stored rows.
        synchronized(waiting) { waiting.clear() }
        connection.clearRecords()
    }

    override fun onConnected(connection: TrackerServiceConnection) {
        connection.refreshConfig()
        // With no binder nothing is drained and ready stays false, so points keep queuing.
        val binder = connection.binder ?: return
        // Posted after the config fetch, so a new install's first points are not dropped as made
        // while tracking was still off.
        NetworkBehaviorTrackUploader.post {
            synchronized(waiting) {
                ready = true
                // Drains in arrival order, oldest first.
                waiting.forEach(binder::savePoint)
                waiting.clear()
            }
        }
    }

    override fun onDisconnected(connection: TrackerServiceConnection) {
        // The system binds again when the service comes back; the waiting queue takes the points.
        synchronized(waiting) { ready = false }
    }

    private fun bind(context: Context) {
        // An identical context instance means a bind was already requested. Identity is compared,
        // not equality.
        if (boundContext === context) return
        synchronized(this) {
            // Checked again under the lock, so two threads racing here request only one bind.
            if (boundContext === context) return
            boundContext = context
            val intent = Intent(context, NetworkBehaviorTrackService::class.java)
            // When bindService returns false, the queued points are dropped. boundContext stays
            // set, so later points queue without another bind attempt.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                Log.w(TAG, "NetworkBehaviorTrackService is not declared; points are not kept")
                synchronized(waiting) { waiting.clear() }
            }
        }
    }

    /**
     * Cached after the first lookup without locking; concurrent first calls just look the value up
     * twice.
     */
    private var cachedAppName: String? = null
    private var cachedVersion: String? = null

    private fun appName(context: Context) = cachedAppName
        ?: context.applicationInfo.loadLabel(context.packageManager).toString().also { cachedAppName = it }

    /**
     * A failed lookup or a null versionName caches null, so the lookup is retried on the next
     * point.
     */
    private fun appVersion(context: Context) = cachedVersion ?: try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: Exception) {
        null
    }.also { cachedVersion = it }

    /** The first frame outside the tracker, i.e. the method that made the point. */
    private fun callerMethod() = Throwable().stackTrace
        .firstOrNull { !it.className.startsWith("com.fenretix.tracker.") }
        ?.let { "${it.className}.${it.methodName}:${it.lineNumber}" }

    /**
     * Keys use toString. A Throwable value becomes its full stack trace, null becomes JSON null,
     * and anything else becomes its toString. For example, a = 1 and b = null give
     * {"a":"1","b":null}. A null map gives null.
     */
    private fun toJson(map: Map<*, *>?) = map?.let {
        JSONObject().apply {
            it.forEach { (key, value) ->
                put(key.toString(), if (value is Throwable) Log.getStackTraceString(value) else value?.toString() ?: JSONObject.NULL)
            }
        }.toString()
    }
}
