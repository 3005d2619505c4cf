// Stand-in for the video SDK's segment progress callback (not in the tree).
package com.lansosdk.box;

public interface OnSegmentProgressListener {
    void onProgress(long timeUs);
}
