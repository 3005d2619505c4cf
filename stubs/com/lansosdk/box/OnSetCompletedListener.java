// Stand-in for the video SDK's set callback (not in the tree).
package com.lansosdk.box;

public interface OnSetCompletedListener {
    void onSuccess(boolean success);
}
