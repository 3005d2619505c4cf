// Stand-in for androidx.renderscript.Allocation (the RenderScript support library is not served here): a picture's pixels held in Java, copied from and back into a bitmap.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    final int width;
    final int height;
    final int[] pixels;

    private Allocation(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** An allocation with the bitmap's size and pixels. */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(bitmap.getWidth(), bitmap.getHeight());
        allocation.copyFrom(bitmap);
        return allocation;
    }

    public void copyFrom(Bitmap bitmap) {
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public Type getType() {
        return new Type(width, height);
    }

    /** Copies a w x h block of data, from (dataXoff, dataYoff), into this allocation at (xoff, yoff). */
    public void copy2DRangeFrom(int xoff, int yoff, int w, int h, Allocation data, int dataXoff, int dataYoff) {
        for (int y = 0; y < h; y++) {
            System.arraycopy(data.pixels, (dataYoff + y) * data.width + dataXoff, pixels, (yoff + y) * width + xoff, w);
        }
    }

    public void destroy() {
    }
}
