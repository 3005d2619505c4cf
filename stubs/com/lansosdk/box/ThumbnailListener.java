// Stand-in for the video SDK's thumbnail frame callback (not in the tree).
package com.lansosdk.box;

import android.graphics.Bitmap;

public interface ThumbnailListener {
    void onFrame(Bitmap bmp, long timeUs);
    void onEnd();
}
