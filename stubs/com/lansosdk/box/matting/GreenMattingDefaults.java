// Stand-in for the video SDK's chroma-key settings table (not in the tree): default level and the default and allowed range of each colour threshold, as fractions of full intensity.
package com.lansosdk.box.matting;

public final class GreenMattingDefaults {
    public static final int DEFAULT_LEVEL = 5;

    public static final float RED_MIN_DEFAULT = 0.3f;
    public static final float RED_MIN_LOWER = 0.0f;
    public static final float RED_MIN_UPPER = 1.0f;
    public static final float RED_MAX_DEFAULT = 0.7f;
    public static final float RED_MAX_LOWER = 0.0f;
    public static final float RED_MAX_UPPER = 1.0f;

    public static final float GREEN_MIN_DEFAULT = 0.3f;
    public static final float GREEN_MIN_LOWER = 0.0f;
    public static final float GREEN_MIN_UPPER = 1.0f;
    public static final float GREEN_MAX_DEFAULT = 0.7f;
    public static final float GREEN_MAX_LOWER = 0.0f;
    public static final float GREEN_MAX_UPPER = 1.0f;

    public static final float BLUE_MIN_DEFAULT = 0.3f;
    public static final float BLUE_MIN_LOWER = 0.0f;
    public static final float BLUE_MIN_UPPER = 1.0f;
    public static final float BLUE_MAX_DEFAULT = 0.7f;
    public static final float BLUE_MAX_LOWER = 0.0f;
    public static final float BLUE_MAX_UPPER = 1.0f;

    private GreenMattingDefaults() {
    }
}
