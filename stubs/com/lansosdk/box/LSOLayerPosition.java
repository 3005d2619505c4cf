// Stand-in for the video SDK's layer positions (not in the tree): where a layer sits in the composition.
package com.lansosdk.box;

public enum LSOLayerPosition {
    NONE,
    CENTER,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM,
    LEFT_TOP,
    LEFT_BOTTOM,
    RIGHT_TOP,
    RIGHT_BOTTOM
}
