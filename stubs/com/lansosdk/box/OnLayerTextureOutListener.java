// Stand-in for the video SDK's layer texture hook (not in the tree).
package com.lansosdk.box;

public interface OnLayerTextureOutListener {
    int textureProcessOnGPU(int texture, int width, int height);
    void onReleaseOnGPU();
}
