// Stand-in for the video SDK's error callback (not in the tree).
package com.lansosdk.box;

public interface OnLanSongSDKErrorListener {
    void onLanSongSDKError(int errorCode);
}
