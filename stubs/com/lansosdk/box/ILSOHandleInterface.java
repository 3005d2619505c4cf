// Stand-in for the video SDK's render callback interface (not in the tree): progress, completion and error of a
// render, called on the render thread.
package com.lansosdk.box;

public interface ILSOHandleInterface {
    void onLSOProgress(long ptsUs, int percent);

    void onLSOCompleted(String path);

    void onLSOError(int code);
}
