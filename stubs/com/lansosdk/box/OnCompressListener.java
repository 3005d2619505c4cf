// Stand-in for the video SDK's compress callback (not in the tree).
package com.lansosdk.box;

public interface OnCompressListener {
    void onPercent(int percent);
    void onSuccess(boolean success);
}
