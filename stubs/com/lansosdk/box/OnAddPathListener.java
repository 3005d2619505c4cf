// Stand-in for the video SDK's add-layer callback (not in the tree).
package com.lansosdk.box;

public interface OnAddPathListener {
    void onPercent(int percent);
    void onSuccess(Object layer, boolean success);
}
