// Stand-in for the video SDK's time callback (not in the tree).
package com.lansosdk.box;

public interface OnLanSongSDKTimeChangedListener {
    void onLanSongSDKTimeChanged(long timeUs, int percent);
}
