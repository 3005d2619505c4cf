// Stand-in for the video SDK's live segmentation switches (its native TNN library is not in the tree): no GPU
// model is loaded here, so the GPU is reported unsupported; whether the fast model is chosen is kept.
package com.lansosdk.box;

public final class LSOLiveSegmentAPI {
    private static volatile boolean fastModel;

    private LSOLiveSegmentAPI() {
    }

    public static boolean isSupportGPU() {
        return false;
    }

    /** Frees the GPU model; none is ever loaded here. */
    public static void releaseOnGPU() {
    }

    public static void useFastModel() {
        fastModel = true;
    }
}
