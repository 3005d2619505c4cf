// Stand-in for the video SDK's scale types (not in the tree): how a layer fills the composition.
package com.lansosdk.box;

public enum LSOScaleType {
    NONE,
    ORIGINAL,
    FILL_COMPOSITION,
    CROP_FILL_COMPOSITION,
    VIDEO_SCALE_TYPE
}
