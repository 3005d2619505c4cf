// Stand-in for the video SDK's internal scale-mode codes (not in the tree), mapped from LSOScaleType by ScaleUtil.
package com.lansosdk.box;

public final class ScaleMode {
    public static final int DEFAULT = 0;
    public static final int FILL = 1;
    public static final int VIDEO_SCALE = 2;
    public static final int CROP_FILL = 3;
    public static final int ORIGINAL = 4;

    private ScaleMode() {
    }
}
