// Stand-in for the video engine's (LanSong SDK) layer anchors inside the composition.
package com.lansosdk.box;

public enum LSOLayerPosition {
    NONE, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, LEFT, RIGHT, TOP, BOTTOM, CENTER
}
