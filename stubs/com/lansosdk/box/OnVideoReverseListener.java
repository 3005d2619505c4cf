// Stand-in for the video engine's (LanSong SDK) reverse listener: progress 0..100, then the result.
package com.lansosdk.box;

public interface OnVideoReverseListener {
    void reverseProgress(int progress);

    void onCompleted(boolean success);
}
