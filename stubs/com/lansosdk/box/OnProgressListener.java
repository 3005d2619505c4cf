// Stand-in for the video SDK's progress callback (not in the tree).
package com.lansosdk.box;

public interface OnProgressListener {
    void onProgress(long curTimeUs, int percent);
}
