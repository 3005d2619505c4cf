// Stand-in for the video SDK's camera-size callback (not in the tree): the size the camera opened with.
package com.lansosdk.box;

public interface OnCameraSizeChangedListener {
    void onCameraSize(int width, int height);
}
