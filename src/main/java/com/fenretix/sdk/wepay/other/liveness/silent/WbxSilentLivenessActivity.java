/*
 * Runs a silent face-liveness check on a camera screen and turns its outcome into an activity
 * result. getLivenessDetector builds one detector lazily and reuses it. The listener from
 * createLivenessListener handles two kinds of events: status updates set the note text and icon,
 * and final callbacks clear detecting, set a result code and finish. Whenever a best face image
 * exists it is handed to Sensetime for saving. On success that image is also copied into
 * LivenessImageHolder.image. Pausing the screen cancels and finishes it, while a camera error only
 * sets its result code.
 */
package com.fenretix.sdk.wepay.other.liveness.silent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenretix.sdk.wepay.base.extentions.ObjectX;
import com.fenretix.sdk.wepay.base.extentions.ViewKt;
import com.fenretix.sdk.wepay.other.liveness.silent.camera.SenseCameraPreview;
import com.fenretix.sdkex.wepay.R;
import com.fenretix.sensetime.Sensetime;
import com.fenretix.sensetime.liveness.OnProxyLivenessListener;
import com.fenretix.sensetime.merge.WbxFaceOcclusion;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import app.pay.flow.chain.LivenessDetector;
import app.pay.flow.chain.LivenessImageHolder;
import app.pay.flow.chain.ResultCodeMapper;

public class WbxSilentLivenessActivity extends BaseWbxCameraActivity {
    /**
     * Created once by getLivenessDetector and reused afterwards.
     */
    public LivenessDetector livenessDetector;
    public ImageView noticeIcon = null;
    public ImageView ellipticView = null;
    public TextView noteText = null;

    @Override
    public LivenessDetector getLivenessDetector() {
        if(livenessDetector == null) {
            // Liveness type 1 and a 260 by 260 video size are fixed here.
            LivenessDetector detector = new LivenessDetector.Builder(this).setLivenessType(1).detector;
            detector.videoWidth = 260;
            detector.videoHeight = 260;
            livenessDetector = detector;
        }
        return livenessDetector;
    }

    @Override
    public void onPause() {
        // Any pause ends the check: detecting is cleared, RESULT_CANCELED is set, and the screen
        // finishes instead of resuming later.
        super.onPause();
        detecting = false;
        setResult(RESULT_CANCELED);
        if (!isFinishing()) {
            finish();
        }
    }

    private Unit onBackClick(View v) {
        // Finishes the screen without setting a result code here.
        finish();
        return null;
    }
    @Override
    public void onLivenessAborted() {
        // Reports RESULT_ABORTED as the activity result and finishes at most once.
        setResult(ResultCodeMapper.RESULT_ABORTED);
        if(!isFinishing()) finish();
    }

    @Override
    public void fillVisibleRect(Rect visibleRect) {
        // Fills the caller's rect in place with the elliptic view's locally visible bounds.
        ellipticView.getLocalVisibleRect(visibleRect);
    }

    @Override
    public OnProxyLivenessListener createLivenessListener() {
        return new OnProxyLivenessListener() {
            @Override
            public void onSuccess(byte[] faceImg, List<byte[]> bestFaceImgs, List<Rect> bestFacePositions, String requestId, int recordResultCode, int imageWidth) {
                // Success goes through onDetectOver with OK. It passes the first best-face rect,
                // or null when that list is null or empty.
                this.onDetectOver(ResultCode.OK, faceImg, bestFaceImgs, bestFacePositions != null && !bestFacePositions.isEmpty() ? bestFacePositions.get(0) : null);
            }

            @Override
            public void onFailure(ResultCode resultCode, byte[] faceImg, List<byte[]> bestFaceImgs, List<Rect> bestFacePositions, String requestId, int recordResultCode, int imageWidth) {
                // Failure and error both map the SDK code through ResultCodeMapper and finish
                // without saving any image.
                detecting = false;
                setResult(ResultCodeMapper.toActivityResult(resultCode));
                finish();
            }

            @Override
            public void onError(ResultCode rc) {
                detecting = false;
                setResult(ResultCodeMapper.toActivityResult(rc));
                finish();
            }

            @Override
            public void onDetectOver(ResultCode rc, byte[] faceImg, List<byte[]> bestFaceImgs, Rect bestFacePosition) {
                detecting = false;
                // The portrait is passed to savePortrait whenever a best image exists, whatever rc
                // is, before the result code is chosen.
                if (bestFaceImgs != null && !bestFaceImgs.isEmpty()) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bestFaceImgs.get(0), 0, bestFaceImgs.get(0).length);
                    ObjectX.safeRun(sensetime, s -> savePortrait(bitmap, s));
                }
                switch (rc) {
                    case OK:
                        setResult(RESULT_OK);
                        // The image is stored only when a face rect was also supplied.
                        // Arrays.copyOf gives the static holder its own array, separate from the
                        // list's byte array.
                        if (bestFaceImgs != null && !bestFaceImgs.isEmpty() && bestFacePosition != null) {
                            byte[] bytes = bestFaceImgs.get(0);
                            LivenessImageHolder.image = Arrays.copyOf(bytes, bytes.length);
                        }
                        break;
                    default:
                        setResult(ResultCodeMapper.toActivityResult(rc));
                }
                finish();
            }

            @Override
            public void onFaceStatusChanged(int status, WbxFaceOcclusion faceOcclusionInfo, int position, int requestId) {
                onStatusUpdate(status, faceOcclusionInfo, position);
            }

            @Override
            public void onStatusUpdate(int status, WbxFaceOcclusion faceOcclusionInfo, int position) {
                // The order of checks sets priority. Example: status 2 with position -1 shows the
                // too-close text, because position -1 is tested before status 2. Every branch uses
                // the same text colour.
                noteText.setTextColor(Color.parseColor("#FF504D"));
                if (status == 1) {
                    noteText.setText(R.string.wbx_sdk_common_tracking_missed);
                    noticeIcon.setImageResource(R.drawable.wbx_sdk_common_ic_notice_silent);
                } else if (position == -1) {
                    noteText.setText(R.string.wbx_sdk_common_face_too_close);
                    noticeIcon.setImageResource(R.drawable.wbx_sdk_common_ic_closeto_silent);
                } else if (status == 2) {
                    noteText.setText(R.string.wbx_sdk_common_tracking_out_of_bound);
                    noticeIcon.setImageResource(R.drawable.wbx_sdk_common_ic_notice_silent);
                } else if (status == 3) {
                    // Joins every part whose occlusion state is 2 with the enumeration comma. For
                    // example, brow and mouth give brow、mouth inside the covered template.
                    StringBuilder text = new StringBuilder();
                    boolean needComma = false;
                    if (faceOcclusionInfo.getBrowOcclusionState() == 2) {
                        text.append(getString(R.string.wbx_sdk_common_tracking_covered_brow));
                        needComma = true;
                    }

                    if (faceOcclusionInfo.getEyeOcclusionState() == 2) {
                        text.append(needComma ? "、" : "").append(getString(R.string.wbx_sdk_common_tracking_covered_eye));
                        needComma = true;
                    }

                    if (faceOcclusionInfo.getNoseOcclusionState() == 2) {
                        text.append(needComma ? "、" : "").append(getString(R.string.wbx_sdk_common_tracking_covered_nose));
                        needComma = true;
                    }

                    if (faceOcclusionInfo.getMouthOcclusionState() == 2) {
                        text.append(needComma ? "、" : "").append(getString(R.string.wbx_sdk_common_tracking_covered_mouth));
                    }

                    noteText.setText(getString(R.string.wbx_sdk_common_tracking_covered, text.toString()));
                    noticeIcon.setImageResource(R.drawable.wbx_sdk_common_ic_notice_silent);
                } else {
                    // Any other status shows the too-far text when position is 1, and the
                    // detecting text otherwise.
                    noteText.setText(position == 1 ? R.string.wbx_sdk_common_face_too_far : R.string.wbx_sdk_common_detecting);
                    noticeIcon.setImageResource(position == 1 ? R.drawable.wbx_sdk_common_ic_faraway_silent : R.drawable.wbx_sdk_common_ic_detection_silent);
                }
            }

            @Override
            public void onOnlineCheckBegin() {

            }

            @Override
            public void onInitialized() {
                // detecting becomes true only here; the final callbacks and onPause clear it
                // again.
                detecting = true;
            }

            private void savePortrait(Bitmap bitmap, Sensetime sensetime) {
                sensetime.saveUserLivenessPortrait(WbxSilentLivenessActivity.this, bitmap);
            }
        };

    }

    @Override
    public SenseCameraPreview getCameraPreview() {
        return findViewById(R.id.camera_preview);
    }

    @Override
    public void onCameraError() {
        // Only the result code is set; this method does not finish the screen.
        setResult(ResultCodeMapper.RESULT_CAMERA_ERROR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbx_sdk_common_activity_liveness_silent);
        // Back clicks are throttled to one per 600 ms.
        ViewKt.singleClick(findViewById(R.id.linkface_txt_back), 600L, this::onBackClick);
        noteText = findViewById(R.id.linkface_txt_note);
        noteText.setText(R.string.wbx_sdk_common_tracking_missed);
        ellipticView = findViewById(R.id.iv_elliptic);
        noticeIcon = findViewById(R.id.img_notice);
        noticeIcon.setImageResource(R.drawable.wbx_sdk_common_ic_notice_silent);
        // Registered last, once noteText, noticeIcon and ellipticView are assigned, because the
        // listener callbacks and fillVisibleRect dereference them.
        this.getCameraPreview().setStartListener(this);
    }
}
