// Stand-in for the video SDK's callback of the AEx player: the picture shown at the play position changed.
package com.lansosdk.box;

import app.overlay.ImageOverlay;

public interface OnLSOAexImageChangedListener {
    void onAexPlayerAexImageChanged(int index, ImageOverlay image);
}
