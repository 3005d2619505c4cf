// Stand-in for the video SDK's data alignment sides (not in the tree).
package com.lansosdk.box;

public enum LSODataAlignType {
    TOP,
    BOTTOM
}
