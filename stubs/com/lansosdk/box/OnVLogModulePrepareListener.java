// Stand-in for the video SDK's vlog module prepare callback (not in the tree).
package com.lansosdk.box;

public interface OnVLogModulePrepareListener {
    void onPrepared(boolean success, String message);
}
