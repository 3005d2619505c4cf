// Stand-in for the video SDK's layer-selection callback (not in the tree); the segment player keeps it for the user's layer taps.
package com.lansosdk.box;

public interface OnLanSongSDKUserSelectedLayerListener {
}
