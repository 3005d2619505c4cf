// Stand-in for the video SDK's new-frame callback (not in the tree): a surface layer has a new frame to draw.
package com.lansosdk.box;

public interface FrameAvailableListener {
    void onFrameAvailable();
}
