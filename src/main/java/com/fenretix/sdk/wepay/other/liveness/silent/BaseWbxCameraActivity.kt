/*
 * Ties a camera preview and a liveness detector to the activity lifecycle. onResume starts the
 * preview, and the preview's onCameraStarted callback starts detection with the subclass's rect
 * and listener. onPause and onDestroy stop the detector before the camera. The vendor instance is
 * fetched once in onCreate; if that fails, every camera start turns into onLivenessAborted.
 */
package com.fenretix.sdk.wepay.other.liveness.silent

import android.graphics.Rect
import android.os.Bundle
import app.pay.flow.chain.LivenessDetector
import com.fenretix.sdkex.wepay.R
import com.fenretix.sdk.wepay.other.liveness.silent.camera.SenseCameraPreview
import com.fenretix.sdk.wepay.platform.UI
import com.fenretix.sensetime.Sensetime
import com.fenretix.sensetime.liveness.OnProxyLivenessListener

/**
 * 相机活体页面基类: opens the camera preview when the page shows, starts the liveness session
 * once the camera runs, and stops both when the page leaves the foreground. The subclass gives
 * the views, the detector and the listener, and turns the outcome into its activity result.
 */
abstract class BaseWbxCameraActivity : UI(), SenseCameraPreview.StartListener {

    /**
     * True while a liveness session runs.
     */
    @JvmField
    protected var detecting: Boolean = false

    /**
     * The vendor SDK; null when it could not be loaded.
     */
    @JvmField
    protected var sensetime: Sensetime? = null

    abstract fun getLivenessDetector(): LivenessDetector

    abstract fun getCameraPreview(): SenseCameraPreview

    abstract fun createLivenessListener(): OnProxyLivenessListener

    /**
     * The area of the preview, in the preview's coordinates, that the face must fill.
     */
    abstract fun fillVisibleRect(visibleRect: Rect)

    /**
     * The session cannot run.
     */
    abstract fun onLivenessAborted()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.wbx_sdk_title_liveness)
        // Throwable is caught so that errors as well as exceptions leave sensetime null instead of
        // ending the page.
        sensetime = try {
            Sensetime.getInstance()
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    override fun onResume() {
        super.onResume()
        getCameraPreview().start()
    }

    override fun onCameraStarted() {
        // Ignores a camera start that arrives while the page is finishing or while detecting is
        // true, so one session is not started twice.
        if (isFinishing || detecting) return
        val sdk = sensetime
        if (sdk == null) {
            onLivenessAborted()
            return
        }
        // A new Rect is made for each start and filled by the subclass, so a changed layout is
        // picked up every time.
        val visibleRect = Rect()
        fillVisibleRect(visibleRect)
        getLivenessDetector().start(sdk, visibleRect, createLivenessListener())
    }

    override fun onPause() {
        // The detector is stopped before the camera, and stop is called even when no session ran
        // or sensetime is null.
        getLivenessDetector().stop(sensetime)
        getCameraPreview().stop()
        super.onPause()
    }

    override fun onDestroy() {
        getLivenessDetector().stop(sensetime)
        getCameraPreview().release()
        super.onDestroy()
    }
}
