// Stand-in for the vendor's face-liveness SDK, not the real thing. There is no camera analysis:
// a started session reports "initialised", then "face found", then success with a small drawn
// face image (or the failure that outcome names), each after a short delay on the main thread.
package com.fenretix.sensetime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.fenretix.sensetime.liveness.OnProxyLivenessListener;
import com.fenretix.sensetime.merge.WbxFaceOcclusion;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

public final class Sensetime {

    /** File (in the app's cache dir) that saveUserLivenessPortrait writes. */
    public static final String PORTRAIT_FILE_NAME = "wbx_liveness_portrait.jpg";

    private static final long FACE_FOUND_DELAY = 300L;
    private static final long SUCCESS_DELAY = 1000L;

    private static volatile Sensetime instance;

    /** How the sessions end: OK, or the failure they report instead (a test's switch). */
    public static volatile ResultCode outcome = ResultCode.OK;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Sensetime() {
    }

    public static Sensetime getInstance() {
        if (instance == null) {
            synchronized (Sensetime.class) {
                if (instance == null) {
                    instance = new Sensetime();
                }
            }
        }
        return instance;
    }

    /**
     * Starts a silent liveness session; a running one is stopped first. The face image is
     * videoWidth x videoHeight (260 x 260 when not given).
     */
    public void startSilentLiveness(int livenessType, int videoWidth, int videoHeight, Rect detectRect, final OnProxyLivenessListener listener) {
        stopSilentLiveness();
        final int width = videoWidth > 0 ? videoWidth : 260;
        final int height = videoHeight > 0 ? videoHeight : 260;
        handler.post(listener::onInitialized);
        handler.postDelayed(() -> listener.onFaceStatusChanged(0, new WbxFaceOcclusion(1, 1, 1, 1), 0, 0), FACE_FOUND_DELAY);
        handler.postDelayed(() -> {
            if (outcome != ResultCode.OK) {
                listener.onFailure(outcome, null, null, null, UUID.randomUUID().toString(), 0, width);
                return;
            }
            Rect face = new Rect(width / 5, height / 8, width * 4 / 5, height * 7 / 8);
            byte[] image = drawFace(width, height, face);
            listener.onSuccess(image, Collections.singletonList(image), Collections.singletonList(face),
                    UUID.randomUUID().toString(), 0, width);
        }, SUCCESS_DELAY);
    }

    /** Drops whatever the running session has not reported yet. */
    public void stopSilentLiveness() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Keeps the last liveness portrait as a JPEG in the app's cache dir. */
    public void saveUserLivenessPortrait(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) return;
        File file = new File(context.getCacheDir(), PORTRAIT_FILE_NAME);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] drawFace(int width, int height, Rect face) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(220, 228, 236));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(240, 200, 170));
        canvas.drawOval(new RectF(face), paint);
        paint.setColor(Color.rgb(60, 40, 30));
        float eyeY = face.top + face.height() * 0.4f;
        float eyeR = face.width() * 0.06f;
        canvas.drawCircle(face.left + face.width() * 0.33f, eyeY, eyeR, paint);
        canvas.drawCircle(face.left + face.width() * 0.67f, eyeY, eyeR, paint);
        paint.setColor(Color.rgb(180, 70, 70));
        canvas.drawRect(face.left + face.width() * 0.35f, face.top + face.height() * 0.72f,
                face.left + face.width() * 0.65f, face.top + face.height() * 0.76f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
