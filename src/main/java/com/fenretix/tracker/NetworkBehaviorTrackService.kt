/*
 * Ties the uploader's background thread to the service's life: onCreate starts it and onDestroy
 * stops it. Each onBind call hands out a new TrackerBinder. clearRecord goes straight to the
 * database's own queue, so it works without a running service.
 */
package com.fenretix.tracker

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.pay.flow.chain.TrackerBinder
import com.fenretix.tracker.kernel.db.TrackSQLit
import com.fenretix.tracker.kernel.net.NetworkBehaviorTrackUploader

/**
 * The bound tracker service: it runs the uploader while it lives, and its binder stores points.
 */
class NetworkBehaviorTrackService : Service() {

    override fun onCreate() {
        super.onCreate()
        NetworkBehaviorTrackUploader.start()
    }

    override fun onBind(intent: Intent?): IBinder = TrackerBinder()

    override fun onDestroy() {
        NetworkBehaviorTrackUploader.stop()
        super.onDestroy()
    }

    companion object {

        /**
         * Deletes the stored points, also before the service is bound.
         */
        @JvmStatic
        fun clearRecord() {
            TrackSQLit.clearRecord()
        }
    }
}
