// Stand-in for the video SDK's colour-key matting types (not in the tree).
package com.lansosdk.box;

public enum LSOGreenMattingType {
    NONE,
    GREEN_MATTING,
    BLUE_MATTING,
    RED_MATTING
}
