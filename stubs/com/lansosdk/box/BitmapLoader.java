// Stand-in for the video SDK's picture loader (not in the tree): a picture from the app's assets ("assets://PATH") or a
// file, at its own size or scaled to the one asked for.
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
    private static final String ASSETS = "assets://";

    private BitmapLoader() {
    }

    /** Width or height 0 keeps the picture's size; null when it can't be read. */
    public static Bitmap load(Context context, String path, int width, int height) {
        Bitmap bitmap;
        if (path.startsWith(ASSETS)) {
            try (InputStream in = context.getAssets().open(path.substring(ASSETS.length()))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                LSOLog.e("can't read " + path);
                return null;
            }
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
