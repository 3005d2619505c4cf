// Stand-in for the video engine's (LanSong SDK) callback: assets were turned into layers, in order.
package com.lansosdk.box;

import java.util.List;

public interface OnAddAssetProgressListener {
    /** percent of the assets added so far, the number added, the number in all. */
    void onAddAssetProgress(int percent, int current, int total);

    void onAddAssetCompleted(List<LSOLayer> layers, boolean success);
}
