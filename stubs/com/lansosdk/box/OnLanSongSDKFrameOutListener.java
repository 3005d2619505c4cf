// Stand-in for the video SDK's frame-out callback of a video input (not in the tree); the renderer that calls it is not in the tree either.
package com.lansosdk.box;

public interface OnLanSongSDKFrameOutListener {
}
