package com.fenretix.tracker

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.pay.flow.chain.TrackerBinder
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
         * Drops the upload that is waiting or under way, so no record leaves after being cleared.
         */
        @JvmStatic
        fun clearRecord() {
            NetworkBehaviorTrackUploader.cancelUpload()
        }
    }
}
