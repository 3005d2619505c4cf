// Stand-in for the video SDK's AE render progress callback (not in the tree).
package com.lansosdk.box;

public interface OnAERenderProgressListener {
    void onProgress(long timeUs, int percent);
}
