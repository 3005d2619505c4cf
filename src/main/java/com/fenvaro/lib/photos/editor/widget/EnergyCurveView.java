/*
 * Builds a 256-bin brightness histogram from a bitmap in setBitmap and draws it in onDraw as one
 * filled shape across the padded area. Each bin is scaled so that the tallest bin reaches the top.
 * The histogram and peak are shared between the two methods. Nothing is drawn until setBitmap has
 * counted at least one pixel, because onDraw returns early while peak is zero.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** The "energy curve" of a photo: the histogram of its brightness, drawn as a filled curve. */
public class EnergyCurveView extends View {
    private static final int SAMPLE_SIDE = 256;
    private final int[] histogram = new int[256];
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Largest bin count. Zero means there is no data, and onDraw divides by it to scale the bins
     * to the view's height.
     */
    private int peak;

    public EnergyCurveView(Context context) {
        this(context, null);
    }

    public EnergyCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(0xB0FFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /** Counts the brightness levels of bitmap (on a sample of at most 256 x 256 pixels). */
    public void setBitmap(Bitmap bitmap) {
        // Clearing first means a null, recycled or empty bitmap leaves every bin at zero and peak
        // at 0, so the curve disappears on the next draw.
        java.util.Arrays.fill(histogram, 0);
        peak = 0;
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            int w = Math.min(SAMPLE_SIDE, bitmap.getWidth());
            int h = Math.min(SAMPLE_SIDE, bitmap.getHeight());
            // Each side is capped at 256 on its own, so the aspect ratio is not kept. A 1000 x 500
            // bitmap is scaled to 256 x 256 with nearest-neighbour sampling, while a 100 x 80
            // bitmap is read as it is.
            Bitmap sample = w == bitmap.getWidth() && h == bitmap.getHeight()
                    ? bitmap : Bitmap.createScaledBitmap(bitmap, w, h, false);
            int[] pixels = new int[w * h];
            sample.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int c : pixels) {
                // The weights sum to 1000, so the level stays within 0..255 and alpha is ignored.
                // White gives 255; pure red 255 gives 76245 / 1000 = 76.
                int level = (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000;
                histogram[level]++;
            }
            for (int count : histogram) {
                peak = Math.max(peak, count);
            }
        }
        invalidate();
    }

    /** How many sampled pixels have brightness level (0..255). */
    public int getCount(int level) {
        // There is no range check, so a level outside 0..255 throws
        // ArrayIndexOutOfBoundsException.
        return histogram[level];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (peak == 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - getPaddingTop();
        path.reset();
        path.moveTo(getPaddingLeft(), bottom);
        for (int i = 0; i < 256; i++) {
            // Level 255 lands on the right edge, and the peak bin reaches the top padding. For
            // example, a bin with half the peak count rises to half the height.
            path.lineTo(getPaddingLeft() + width * i / 255f, bottom - height * histogram[i] / peak);
        }
        // Dropping back to the baseline at the right edge and closing the path bounds the filled
        // area under the curve.
        path.lineTo(getPaddingLeft() + width, bottom);
        path.close();
        canvas.drawPath(path, fillPaint);
    }
}
