// Stand-in for the video SDK's preview progress callback (not in the tree).
package com.lansosdk.box;

public interface OnPreviewProgressListener {
    void onPreviewProgress(long timeUs);
}
