// Stand-in for the vendor's camera preview view, not the real thing: no camera is opened. The
// view shows a dark frame, and start() tells its listener on the main thread that the camera runs.
package com.fenretix.sdk.wepay.other.liveness.silent.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SenseCameraPreview extends FrameLayout {

    public interface StartListener {
        void onCameraStarted();

        void onCameraError();
    }

    private StartListener startListener;
    private boolean started;

    public SenseCameraPreview(Context context) {
        this(context, null);
    }

    public SenseCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(40, 40, 40));
    }

    public void setStartListener(StartListener listener) {
        this.startListener = listener;
    }

    /** Starts the preview once; the listener hears of it after the current frame. */
    public void start() {
        if (started) return;
        started = true;
        post(() -> {
            if (started && startListener != null) {
                startListener.onCameraStarted();
            }
        });
    }

    public void stop() {
        started = false;
    }

    public void release() {
        stop();
        startListener = null;
    }
}
