// Stand-in for the video SDK's segment callback (not in the tree).
package com.lansosdk.box;

public interface OnSegmentCallback {
    void onBitmapReady();
    void onProgress(long progress);
}
