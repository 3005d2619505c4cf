// Stand-in for the video SDK's camera-change callback (not in the tree): the runnable hands it to the camera
// layer; none calls it.
package com.lansosdk.box;

public interface OnCameraChangedListener {
}
