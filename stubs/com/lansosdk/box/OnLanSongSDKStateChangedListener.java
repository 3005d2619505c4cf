// Stand-in for the video SDK's state callback (not in the tree).
package com.lansosdk.box;

public interface OnLanSongSDKStateChangedListener {
    void onLanSongSDKTimeChanged(LSOStateType state);
}
