// Stand-in for the video SDK's AE render error callback (not in the tree).
package com.lansosdk.box;

public interface OnAERenderErrorListener {
    void onError(String message);
}
