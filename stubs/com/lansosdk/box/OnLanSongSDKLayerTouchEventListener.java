// Stand-in for the video SDK's layer touch callback (not in the tree); the segment player keeps it for touches on its layers.
package com.lansosdk.box;

public interface OnLanSongSDKLayerTouchEventListener {
}
