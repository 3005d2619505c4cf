// Stand-in for the video SDK's one-frame segmentation callback (not in the tree).
package com.lansosdk.box;

import android.graphics.Bitmap;

public interface OnSegmentBitmapListener {
    /** The picture with the person kept and the rest made clear, or null when no mask could be made. */
    void onSegmentBitmap(Bitmap segmented);
}
