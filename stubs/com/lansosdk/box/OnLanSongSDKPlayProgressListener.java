// Stand-in for the video engine's (LanSong SDK) callback: playback time in µs and its percent.
package com.lansosdk.box;

public interface OnLanSongSDKPlayProgressListener {
    void onLanSongSDKPlayProgress(long timeUs, int percent);
}
