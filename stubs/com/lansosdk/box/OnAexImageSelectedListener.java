// Stand-in for the video SDK's AE image selection callback (not in the tree).
package com.lansosdk.box;

import app.overlay.ImageOverlay;

public interface OnAexImageSelectedListener {
    void onSelected(ImageOverlay image);

    void onCancel();
}
