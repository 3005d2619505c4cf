// Stand-in for the video SDK's completion callback (not in the tree).
package com.lansosdk.box;

public interface OnCompletedListener {
    void onCompleted(String savePath);
}
