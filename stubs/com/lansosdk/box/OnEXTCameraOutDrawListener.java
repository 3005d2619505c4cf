// Stand-in for the video SDK's external-camera frame callback (not in the tree).
package com.lansosdk.box;

public interface OnEXTCameraOutDrawListener {
    /** A camera frame is in textureId (an external texture), about to be drawn. */
    void onOutDraw(int textureId);
}
