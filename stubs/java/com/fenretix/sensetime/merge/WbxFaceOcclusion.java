// Stand-in for the vendor's face-liveness SDK, not the real thing: which parts of the face are
// covered. Each state is 0 (unknown), 1 (visible) or 2 (covered).
package com.fenretix.sensetime.merge;

public class WbxFaceOcclusion {

    private final int browOcclusionState;
    private final int eyeOcclusionState;
    private final int noseOcclusionState;
    private final int mouthOcclusionState;

    public WbxFaceOcclusion(int browOcclusionState, int eyeOcclusionState, int noseOcclusionState, int mouthOcclusionState) {
        this.browOcclusionState = browOcclusionState;
        this.eyeOcclusionState = eyeOcclusionState;
        this.noseOcclusionState = noseOcclusionState;
        this.mouthOcclusionState = mouthOcclusionState;
    }

    public int getBrowOcclusionState() {
        return browOcclusionState;
    }

    public int getEyeOcclusionState() {
        return eyeOcclusionState;
    }

    public int getNoseOcclusionState() {
        return noseOcclusionState;
    }

    public int getMouthOcclusionState() {
        return mouthOcclusionState;
    }
}
