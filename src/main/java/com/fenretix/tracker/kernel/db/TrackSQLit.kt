/*
 * Wraps one SQLite table behind a lazily created helper singleton. Inserts and clears can come
 * from any thread; they are posted to a single worker thread, so they run one at a time in post
 * order, and inserts report back through a callback. query, count and delete run on the calling
 * thread through the same helper.
 */
package com.fenretix.tracker.kernel.db

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.util.Log
import app.pay.flow.chain.PointTrackDbHelper
import app.pay.flow.chain.ResultCallback
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.tracker.PointInfo

/**
 * The POINT_TRACK store. Inserts and clearing run in order on one background thread; the reads and
 * deletes that the uploader makes run on the caller's thread.
 */
object TrackSQLit {

    private const val TABLE = "POINT_TRACK"

    /**
     * The thread is created and started on the first insert or clear.
     */
    private val worker by lazy {
        Handler(HandlerThread("fenretix-track-db", Process.THREAD_PRIORITY_BACKGROUND).apply { start() }.looper)
    }

    private fun database(): SQLiteDatabase {
        // Creation is double-checked on the helper class lock, so concurrent first calls share one
        // helper. Version 2 is passed to the helper's constructor.
        val helper = PointTrackDbHelper.instance ?: synchronized(PointTrackDbHelper::class.java) {
            PointTrackDbHelper.instance
                ?: PointTrackDbHelper(FenretixContextHelper.getContext(), "point_track.db", null, 2)
                    .also { PointTrackDbHelper.instance = it }
        }
        // SQLiteOpenHelper caches the open database, so fetching it per call does not reopen it
        // each time.
        return helper.writableDatabase
    }

    /**
     * Stores the point and hands the callback the new row id, or -1 when it was not written.
     */
    fun insert(info: PointInfo, callback: ResultCallback<Long>) {
        worker.post {
            val id = try {
                // SQLiteDatabase.insert itself returns -1 on failure, so the callback sees -1
                // whether it failed quietly or threw.
                database().insert(TABLE, null, info.toContentValues())
            } catch (e: Exception) {
                Log.w("TrackSQLit", "insert failed", e)
                -1L
            }
            // The callback runs on the worker thread, not the caller's.
            callback.accept(id)
        }
    }

    /**
     * Deletes every stored point, after the inserts already queued.
     */
    fun clearRecord() {
        worker.post {
            try {
                database().delete(TABLE, null, null)
            } catch (e: Exception) {
                Log.w("TrackSQLit", "clear failed", e)
            }
        }
    }

    /**
     * The oldest [limit] points, in insertion order.
     */
    fun query(limit: Int): List<PointInfo> =
        database().query(TABLE, PointTrackDbHelper.columns, null, null, null, null, "`ID` ASC", limit.toString())
            .use { cursor -> generateSequence { if (cursor.moveToNext()) PointInfo.from(cursor) else null }.toList() }

    /**
     * Counts every row, whatever its category.
     */
    fun count(): Int = DatabaseUtils.queryNumEntries(database(), TABLE).toInt()

    /**
     * Returns the number of rows removed, which is 0 when the id is already gone.
     */
    fun delete(id: Long): Int = database().delete(TABLE, "`ID`=?", arrayOf(id.toString()))
}
