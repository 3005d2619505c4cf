// Stand-in for the video engine's (LanSong SDK) callback: the exported file's path.
package com.lansosdk.box;

public interface OnLanSongSDKExportCompletedListener {
    void onLanSongSDKExportCompleted(String path);
}
