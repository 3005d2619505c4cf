// Stand-in for the video SDK's effect-added callback (not in the tree).
package com.lansosdk.box;

public interface OnLanSongSDKAddEffectCompletedListener {
    void onAddEffectCompleted();
}
