// Stand-in for the video SDK's AE image selection callback (not in the tree).
package com.lansosdk.box;

public interface OnAexImageSelectedListener {
    void onCancel();
}
