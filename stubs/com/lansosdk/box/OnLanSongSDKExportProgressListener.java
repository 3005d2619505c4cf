// Stand-in for the video engine's (LanSong SDK) callback: export time written in µs and 0..100.
package com.lansosdk.box;

public interface OnLanSongSDKExportProgressListener {
    void onLanSongSDKExportProgress(long timeUs, int percent);
}
