// Stand-in for the video SDK's picture callback (not in the tree).
package com.lansosdk.box;

import android.graphics.Bitmap;

public interface OnTakePictureListener {
    void onTakePicture(Bitmap bitmap);
}
