// Stand-in for the video SDK's record completion callback (not in the tree).
package com.lansosdk.box;

public interface OnRecordCompletedListener {
    void onRecordCompleted(String path);
}
