// Stand-in for the video SDK's one-frame data (not in the tree): a picture file's pixels with its size.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class FrameData {
    private final String path;
    private final Bitmap pixels;

    public FrameData(String path) {
        this.path = path;
        this.pixels = BitmapFactory.decodeFile(path);
    }

    public String getPath() {
        return path;
    }

    public Bitmap getPixels() {
        return pixels;
    }

    public int getWidth() {
        return pixels == null ? 0 : pixels.getWidth();
    }

    public int getHeight() {
        return pixels == null ? 0 : pixels.getHeight();
    }
}
