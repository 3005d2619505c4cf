// Stand-in for the video SDK's after-draw GPU hook (not in the tree).
package com.lansosdk.box;

public interface OnAfterDrawSurfaceListener {
    void runOnGPU(int width, int height);
}
