// Stand-in for the video SDK's thumbnail callback (not in the tree).
package com.lansosdk.box;

public interface OnLanSongSDKThumbnailBitmapListener {
    void onCompleted(boolean success);
}
