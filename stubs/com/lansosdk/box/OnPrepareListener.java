// Stand-in for the video SDK's prepare callback (not in the tree).
package com.lansosdk.box;

public interface OnPrepareListener {
    void onPercent(int percent);
    void onSuccess(boolean success);
}
