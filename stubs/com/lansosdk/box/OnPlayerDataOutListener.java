// Stand-in for the video SDK's frame data output callback (not in the tree).
package com.lansosdk.box;

public interface OnPlayerDataOutListener {
    void onFrameOut(LSODataFormatType format, byte[] data, int width, int height, int rotation);
}
