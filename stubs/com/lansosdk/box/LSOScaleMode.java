// Stand-in for the video SDK's scale-mode codes (not in the tree): how a frame fills its output.
package com.lansosdk.box;

public final class LSOScaleMode {
    public static final int VIDEO_SCALE_ASPECT_FILL = 0;
    public static final int VIDEO_SCALE_ASPECT_FIT = 1;
    public static final int VIDEO_SCALE_TO_SIZE = 2;

    private LSOScaleMode() {
    }
}
