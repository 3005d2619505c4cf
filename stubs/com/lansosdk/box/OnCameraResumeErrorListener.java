// Stand-in for the video SDK's camera resume error callback (not in the tree).
package com.lansosdk.box;

public interface OnCameraResumeErrorListener {
    void onCameraError();
}
