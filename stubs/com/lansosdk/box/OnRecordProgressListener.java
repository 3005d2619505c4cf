// Stand-in for the video SDK's record progress callback (not in the tree).
package com.lansosdk.box;

public interface OnRecordProgressListener {
    void onRecordProgress(long durationUs, long totalUs);
}
