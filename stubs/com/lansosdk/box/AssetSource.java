// Stand-in for the video SDK's picture source (not in the tree): a picture file or bitmap, decoded once.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class AssetSource {
    final String path;
    final Bitmap bitmap;

    public AssetSource(String path) {
        this.path = path;
        this.bitmap = path == null ? null : BitmapFactory.decodeFile(path);
    }

    public AssetSource(Bitmap bitmap) {
        this.path = null;
        this.bitmap = bitmap;
    }

    public boolean isValid() {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }
}
