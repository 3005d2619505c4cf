// Stand-in for the video engine's (LanSong SDK) callback: the player has taken its assets.
package com.lansosdk.box;

public interface OnCreateListener {
    void onCreate();
}
