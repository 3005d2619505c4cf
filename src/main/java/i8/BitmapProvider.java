package i8;

import android.graphics.Bitmap;

/** Lays out, renders and hands over the final picture of a save. */
public interface BitmapProvider {
    void requestLayout();

    void render();

    Bitmap getFinalBitmap();

    void release();
}
