// Stand-in for the video SDK's AE text selection callback (not in the tree).
package com.lansosdk.box;

public interface OnAexTextSelectedListener {
    void onCancel();
}
