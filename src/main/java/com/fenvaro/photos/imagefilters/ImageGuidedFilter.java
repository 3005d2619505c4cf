/*
 * Smooths an image while keeping its edges, using a guided filter in which each colour channel
 * guides itself. apply reads the window radius from the params, and nativeApplyFilter runs the
 * filter channel by channel. boxMean computes every window mean from a summed-area table, so the
 * cost does not depend on the radius. The results replace red, green and blue in place, and alpha
 * is kept.
 */
package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.JsonWriter;

import filterparams.FilterParam;
import com.alibaba.fastjson.JSONObject;
import jsonutil.JsonSerializeUtil;

import java.io.IOException;

import videoeditor.trimmer.videoeffects.glitch.R;

public class ImageGuidedFilter extends ImageFilter {


    public static class GuidedFilterParams extends FilterParam {

        public GuidedFilterParams() {
            super("guidedFilter");
        }

        public GuidedFilterParams(float guidedValue) {
            super("guidedFilter");
            this.guidedValue = guidedValue;
        }

        /**
         * Window radius in pixels; apply truncates it to an int.
         */
        public float guidedValue = 1.0f;


        @Override
        public void fromJson(JSONObject node) {
            // This key must match the one written by toJson.
            guidedValue = node.getFloat("guidedValue");
        }

        @Override
        public void toJson(JsonWriter writer) throws IOException {
            JsonSerializeUtil.writeParameter(writer, "PARAMETER", "guidedValue");
            writer.value(guidedValue);
            writer.endObject();
        }
    }

    public static class GuidedFilterFactory implements Factory {
        @Override
        public FilterParam create() {
            // A radius of 0 leaves images unchanged.
            return new GuidedFilterParams(0);
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageGuidedFilter.class;
        }

        @Override
        public int getTitleRes() {
            return R.string.pref_camera_coloreffect_entry_sketch;
        }

        @Override
        public String getName() {
            return "guidedFilter";
        }

        @Override
        public int getIconRes() {
            return R.mipmap.editor_art_original;
        }
    }

    /**
     * Takes a context but stores nothing, so the filter keeps no state between calls.
     */
    public ImageGuidedFilter(Context context) {

    }


    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        GuidedFilterParams paramValue = (GuidedFilterParams) param;
        if (paramValue != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // The cast truncates, so 2.7 becomes a radius of 2.
            nativeApplyFilter(bitmap, w, h, (int) paramValue.guidedValue);
        }
        return bitmap;
    }

    /**
     * Edge-preserving smoothing: a guided filter with the image as its own guide, per channel, with
     * a window radius of value pixels. A radius of 0 or less leaves the bitmap as it is.
     */
    public void nativeApplyFilter(Bitmap bitmap, int w, int h, int value) {
        if (value <= 0) {
            return;
        }
        // Regularisation on the 0..1 scale. Where the local variance is well below eps, a is near
        // 0 and the output is the local mean, which smooths the area. Where the variance is well
        // above eps, a is near 1 and the pixel is kept. For example, a variance of 0.01 gives a =
        // 0.5.
        final float eps = 0.01f;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] p = new float[w * h];
        float[][] out = new float[3][];
        for (int ch = 0; ch < 3; ch++) {
            // Shifts of 16, 8 and 0 select red, green and blue. p is reused and refilled for each
            // channel.
            int shift = 16 - ch * 8;
            for (int i = 0; i < p.length; i++) {
                p[i] = ((pixels[i] >> shift) & 0xFF) / 255f;
            }
            float[] pp = new float[p.length];
            for (int i = 0; i < p.length; i++) {
                pp[i] = p[i] * p[i];
            }
            float[] mean = boxMean(p, w, h, value);
            float[] meanSq = boxMean(pp, w, h, value);
            float[] a = new float[p.length];
            float[] b = new float[p.length];
            for (int i = 0; i < p.length; i++) {
                // The variance is computed as the mean of p² minus the square of the mean.
                float var = meanSq[i] - mean[i] * mean[i];
                a[i] = var / (var + eps);
                b[i] = mean[i] - a[i] * mean[i];
            }
            // The coefficients are averaged over the same window before use, so each pixel
            // receives the mean of all the windows covering it.
            float[] meanA = boxMean(a, w, h, value);
            float[] meanB = boxMean(b, w, h, value);
            float[] q = new float[p.length];
            for (int i = 0; i < p.length; i++) {
                q[i] = meanA[i] * p[i] + meanB[i];
            }
            out[ch] = q;
        }
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xFF000000) | channel(out[0][i]) << 16 | channel(out[1][i]) << 8 | channel(out[2][i]);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static int channel(float v) {
        // Converts back to 0..255, rounding and clamping the result.
        int c = Math.round(v * 255f);
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    /** The mean over the (2r+1)x(2r+1) window around each pixel, cut at the borders. */
    private static float[] boxMean(float[] src, int w, int h, int r) {
        // One extra zero row and column let windows touching the top or left edge need no special
        // case. Doubles keep the large sums accurate.
        double[] sum = new double[(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            double row = 0;
            for (int x = 0; x < w; x++) {
                row += src[y * w + x];
                // Each entry holds the sum of all pixels above and to the left of it: the row so
                // far plus the entry above.
                sum[(y + 1) * (w + 1) + x + 1] = sum[y * (w + 1) + x + 1] + row;
            }
        }
        float[] dst = new float[w * h];
        for (int y = 0; y < h; y++) {
            int y0 = Math.max(0, y - r), y1 = Math.min(h, y + r + 1);
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - r), x1 = Math.min(w, x + r + 1);
                // Four lookups give the window sum whatever the window's size.
                double s = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
                // Divides by the number of pixels actually in the window. With r = 1, a corner
                // pixel averages 4 values and an inner one averages 9.
                dst[y * w + x] = (float) (s / ((y1 - y0) * (x1 - x0)));
            }
        }
        return dst;
    }


}
