// Stand-in for the video SDK's AE json prepare callback (not in the tree).
package com.lansosdk.box;

public interface OnAexJsonPrepareListener {
    void onPrepared(boolean success, String message);
}
