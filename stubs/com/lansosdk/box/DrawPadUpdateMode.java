// Stand-in for the video SDK's draw-pad update modes (not in the tree).
package com.lansosdk.box;

public enum DrawPadUpdateMode {
    AUTO_FLUSH,
    ALL_VIDEO_READY
}
