// Stand-in for the video SDK's TNN segmentation model description (not in the tree): the model's input size.
package com.lansosdk.box;

public final class TLibSegment {
    /** Input width and height of the segmentation model, as the engine assumes when none is loaded. */
    private static final int MODEL_SIZE = 384;

    private TLibSegment() {
    }

    public static int getWidth() {
        return MODEL_SIZE;
    }

    public static int getHeight() {
        return MODEL_SIZE;
    }
}
