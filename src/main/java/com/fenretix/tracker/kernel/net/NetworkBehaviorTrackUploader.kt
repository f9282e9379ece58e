/*
 * Owns the tracker thread, the enable switch and the upload loop. start creates a background
 * looper and stop quits it; the uploads and config fetches posted here run on that looper one at a
 * time. After a point is stored, notifyLooper schedules one delayed upload. uploadPending then
 * reads up to 50 rows, posts them, deletes the accepted prefix and repeats. It stops when the
 * table is empty, tracking is off, or the server keeps fewer rows than it was sent.
 */
package com.fenretix.tracker.kernel.net

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.util.Log
import app.pay.flow.chain.MobileLogApi
import app.pay.flow.chain.ResponseCallback
import app.pay.flow.chain.TrackerControl
import app.pay.flow.chain.WbxConverterFactory
import com.fenretix.sdk.wepay.constant.FenretixConstants
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.tracker.PointInfo
import com.fenretix.tracker.base.domain.entity.ReportEntity
import com.fenretix.tracker.kernel.db.TrackSQLit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tracking switch and uploader. The switch is off until the server's config turns it on. Stored
 * points go up in batches of [LIMIT], a short while after a point wakes the looper, and are deleted
 * once the server accepts them.
 */
object NetworkBehaviorTrackUploader : TrackerControl {

    private const val TAG = "TrackUploader"
    /**
     * A batch holds at most 50 rows, so 120 pending rows go as 50, 50, then 20.
     */
    private const val LIMIT = 50
    /**
     * Points stored within the 5 s window share one upload.
     */
    private const val UPLOAD_DELAY = 5_000L
    private const val KEY_RECORDS = "records"

    /**
     * Written by refreshConfig and read from other threads, hence volatile.
     */
    @Volatile
    var isEnableTracker = false
        private set

    @Volatile
    private var handler: Handler? = null

    /**
     * True from the moment an upload is scheduled until it starts running, so at most one delayed
     * upload waits at a time.
     */
    private val scheduled = AtomicBoolean(false)

    private val uploadTask = Runnable {
        // Cleared before uploading, so a point stored during the upload schedules the next run.
        scheduled.set(false)
        uploadPending()
    }

    private fun context(): Context = FenretixContextHelper.getContext()

    /** Built for the current environment's base URL; used on the tracker thread only. */
    private var api: Pair<String, MobileLogApi>? = null

    /**
     * The log service of the current environment, called without the wallet's request signing:
     * a point made while signing fails must not depend on signing to leave.
     */
    private fun api(): MobileLogApi {
        val baseUrl = FenretixConstants.EnvironmentSettings.environment.baseUrl
        // Reuses the service while the base URL is unchanged. A switched environment builds a new
        // client and service.
        api?.let { (url, service) -> if (url == baseUrl) return service }
        val timeout = FenretixConstants.Http.timeoutSeconds.toLong()
        val client = OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .build()
        // The timeouts come from the shared HTTP setting, and WbxConverterFactory is the only
        // converter given to Retrofit here.
        return Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(WbxConverterFactory()).build()
            .create(MobileLogApi::class.java).also { api = baseUrl to it }
    }

    @Synchronized
    override fun start() {
        // A second start keeps the running thread.
        if (handler != null) return
        handler = Handler(HandlerThread("fenretix-tracker", Process.THREAD_PRIORITY_BACKGROUND).apply { start() }.looper)
    }

    @Synchronized
    override fun stop() {
        val h = handler ?: return
        handler = null
        // Reset so a later start can schedule again. quitSafely still runs messages already due
        // but drops delayed ones, such as a waiting upload.
        scheduled.set(false)
        h.looper.quitSafely()
    }

    /**
     * Fetches the config on the tracker thread, then uploads what is pending if tracking is on.
     */
    fun refreshConfigOfTracker() {
        // Before start or after stop there is no handler, and the request is dropped.
        handler?.post {
            refreshConfig()
            uploadPending()
        }
    }

    /**
     * Runs [task] on the tracker thread after what was posted before it, such as the config fetch.
     */
    fun post(task: Runnable) {
        // With no handler the task is dropped and never runs.
        handler?.post(task)
    }

    /**
     * Called after a point is stored: schedules one upload unless one is already waiting.
     */
    fun notifyLooper() {
        // Without a running looper nothing is scheduled, and scheduled stays false.
        val h = handler ?: return
        if (scheduled.compareAndSet(false, true)) {
            h.postDelayed(uploadTask, UPLOAD_DELAY)
        }
    }

    override fun refreshConfig() {
        try {
            val config = api().fetchConfig(baseParams()).execute().body()
            // A failed fetch or a non-SUCCESS answer leaves the switch as it was. An enable of
            // null turns tracking off.
            if (config != null && config.status == "SUCCESS") {
                isEnableTracker = config.enable == true
            }
        } catch (e: Exception) {
            Log.w(TAG, "config not fetched", e)
        }
    }

    /**
     * records holds the oldest limit rows, so uploadPending can delete them by id afterwards.
     */
    override fun buildParams(limit: Int): HashMap<String, Any> =
        baseParams().apply { put(KEY_RECORDS, TrackSQLit.query(limit)) }

    @Throws(IOException::class)
    override fun upload(reportCall: Call<ReportEntity>, callback: ResponseCallback<Int>) {
        // Runs synchronously on the calling thread. An IOException propagates to the catch in
        // uploadPending.
        val response = reportCall.execute()
        val body = response.body()
        if (response.isSuccessful && body != null && body.status == "SUCCESS") {
            // SUCCESS without a count means all records were kept. This is passed as
            // Int.MAX_VALUE, and the caller clamps it to the batch size.
            callback.onSuccess(body.count ?: Int.MAX_VALUE)
        } else {
            // The server's cause is preferred over the HTTP status message.
            callback.onFailure(body?.cause ?: response.message())
        }
    }

    override fun pendingCount(): Int = TrackSQLit.count()

    override fun deleteRecord(id: Long) {
        TrackSQLit.delete(id)
    }

    /**
     * Sends batch after batch while tracking is on and the server keeps every record of a batch.
     */
    private fun uploadPending() {
        try {
            // The switch and the row count are read again before each batch.
            while (isEnableTracker && pendingCount() > 0) {
                val params = buildParams(LIMIT)
                @Suppress("UNCHECKED_CAST")
                val records = params[KEY_RECORDS] as List<PointInfo>
                // accepted stays 0 unless onSuccess ran, because upload calls its callback before
                // returning.
                var accepted = 0
                upload(api().reportLog(params), object : ResponseCallback<Int> {
                    override fun onSuccess(data: Int) {
                        // A count of 80 on a 50-row batch accepts 50; a count of 30 accepts 30.
                        accepted = minOf(data, records.size)
                    }

                    override fun onFailure(cause: String?) {
                        Log.w(TAG, "report refused: $cause")
                    }
                })
                // Only the first accepted rows, in id order, are deleted. The rest stay for a
                // later run.
                records.take(accepted).forEach { deleteRecord(it.id) }
                // A partial acceptance or a refusal ends the loop. The next try waits for another
                // notifyLooper or config refresh.
                if (accepted < records.size) return
            }
        } catch (e: Exception) {
            // Any exception ends this run without scheduling another; rows already deleted stay
            // deleted.
            Log.w(TAG, "report failed", e)
        }
    }

    /**
     * The config request and the report both carry these two keys.
     */
    private fun baseParams() = hashMapOf<String, Any>(
        "platform" to "Android",
        "packageName" to context().packageName
    )
}
