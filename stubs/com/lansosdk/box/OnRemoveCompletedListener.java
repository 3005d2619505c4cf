// Stand-in for the video SDK's remove callback (not in the tree).
package com.lansosdk.box;

public interface OnRemoveCompletedListener {
    void onSuccess(boolean success);
}
