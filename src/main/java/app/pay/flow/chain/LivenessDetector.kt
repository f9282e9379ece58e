/*
 * Holds one liveness session's settings and passes them to the vendor SDK's silent liveness start.
 * isRunning is the only guard, so stop calls the vendor only after a start.
 */
package app.pay.flow.chain

import android.content.Context
import android.graphics.Rect
import com.fenretix.sensetime.Sensetime
import com.fenretix.sensetime.liveness.OnProxyLivenessListener

/**
 * 活体检测器: the settings of one liveness session (type and video size) and its start and stop
 * on the vendor SDK. Made through [Builder].
 */
class LivenessDetector private constructor(val context: Context) {

    @JvmField
    var livenessType: Int = 1

    @JvmField
    var videoWidth: Int = 0

    @JvmField
    var videoHeight: Int = 0

    /**
     * Only start and stop change it.
     */
    var isRunning: Boolean = false
        private set

    /**
     * [detectRect] is the part of the preview the face must be in. A running session is restarted.
     */
    fun start(sensetime: Sensetime, detectRect: Rect, listener: OnProxyLivenessListener) {
        // Set before the vendor call, so it stays true even if startSilentLiveness throws.
        isRunning = true
        sensetime.startSilentLiveness(livenessType, videoWidth, videoHeight, detectRect, listener)
    }

    fun stop(sensetime: Sensetime?) {
        // Stopping twice is a no-op, and a null sensetime still clears the flag.
        if (!isRunning) return
        isRunning = false
        sensetime?.stopSilentLiveness()
    }

    class Builder(context: Context) {

        /**
         * Builder sets only the type; the video width and height stay 0 until set on detector.
         */
        @JvmField
        val detector: LivenessDetector = LivenessDetector(context)

        fun setLivenessType(type: Int): Builder {
            detector.livenessType = type
            return this
        }
    }
}
