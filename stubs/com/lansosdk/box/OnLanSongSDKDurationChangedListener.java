// Stand-in for the video engine's (LanSong SDK) callback: the composition's length changed (µs).
package com.lansosdk.box;

public interface OnLanSongSDKDurationChangedListener {
    void onDurationChanged(long durationUs);
}
