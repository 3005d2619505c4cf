// Stand-in for the video SDK's cancel callback (not in the tree): a cancel made without blocking is done.
package com.lansosdk.box;

public interface OnDrawPadCancelAsyncListener {
    void onCanceled();
}
