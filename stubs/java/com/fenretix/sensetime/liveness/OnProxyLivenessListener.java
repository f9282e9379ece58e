// Stand-in for the vendor's face-liveness SDK, not the real thing: what a silent liveness session
// reports, always on the main thread.
package com.fenretix.sensetime.liveness;

import android.graphics.Rect;

import com.fenretix.sensetime.merge.WbxFaceOcclusion;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import java.util.List;

public interface OnProxyLivenessListener {

    /** The session is ready and looks for a face. */
    void onInitialized();

    /** status: 0 face found, 1 no face, 2 face out of the frame, 3 face covered; position: -1 too close, 0 fine, 1 too far. */
    void onFaceStatusChanged(int status, WbxFaceOcclusion faceOcclusionInfo, int position, int requestId);

    void onStatusUpdate(int status, WbxFaceOcclusion faceOcclusionInfo, int position);

    /** The images are sent for the vendor's online check. */
    void onOnlineCheckBegin();

    void onSuccess(byte[] faceImg, List<byte[]> bestFaceImgs, List<Rect> bestFacePositions, String requestId, int recordResultCode, int imageWidth);

    void onFailure(ResultCode resultCode, byte[] faceImg, List<byte[]> bestFaceImgs, List<Rect> bestFacePositions, String requestId, int recordResultCode, int imageWidth);

    void onError(ResultCode resultCode);

    void onDetectOver(ResultCode resultCode, byte[] faceImg, List<byte[]> bestFaceImgs, Rect bestFacePosition);
}
