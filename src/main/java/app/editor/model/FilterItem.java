package app.editor.model;

import android.graphics.Bitmap;
import android.graphics.Xfermode;

/** One blend mode of the dual-exposure panel: its label, mode and preview thumbnail. */
public class FilterItem {
    public Bitmap sourceBitmap;
    public Bitmap overlayBitmap;
    public Bitmap resultBitmap;
    public String label;
    public Xfermode xfermode;
    /** The blend mode's index into the exposure element's modes. */
    public int blendIndex;
}
