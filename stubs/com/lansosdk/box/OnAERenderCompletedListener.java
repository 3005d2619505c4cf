// Stand-in for the video SDK's AE render completion callback (not in the tree).
package com.lansosdk.box;

public interface OnAERenderCompletedListener {
    void onCompleted(String path);
}
