package i8;

import android.graphics.Bitmap;
import android.graphics.RectF;

/** Lays out, renders and hands over the final picture of a save. */
public interface BitmapProvider {
    void requestLayout();

    void render();

    Bitmap getFinalBitmap();

    void release();

    /** The picture was laid out again: rect in the view, baseRect its full extent. */
    void updateBounds(RectF rect, RectF baseRect, boolean animated);
}
