// Stand-in for the video engine's (LanSong SDK) callback: playback reached the end.
package com.lansosdk.box;

public interface OnLanSongSDKPlayCompletedListener {
    void onLanSongSDKPlayCompleted();
}
