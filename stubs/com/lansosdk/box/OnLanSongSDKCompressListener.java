// Stand-in for the video SDK's compress progress callback (not in the tree).
package com.lansosdk.box;

public interface OnLanSongSDKCompressListener {
    void onCompressProgress(int currentUs, int totalUs, int percent);
    void onCompressCompleted();
}
