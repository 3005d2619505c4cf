/*
 * Raises or lowers saturation, changing dull colours more than vivid ones. apply passes progress
 * unchanged to nativeApplyFilter. nativeApplyFilter computes a per-pixel factor from the spread
 * between the largest and smallest channel and pushes the channels away from the pixel's grey by
 * that factor.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import filterparams.FilterParam;
import filterparams.ProgressFilterParams;

public class ImageFilterVibrance extends ImageFilter {

    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        if (!bitmap.isMutable()) {
            // setPixels needs a mutable bitmap, so an immutable input is replaced by a copy, and
            // that copy is returned.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (param != null) {
            ProgressFilterParams filterParam = (ProgressFilterParams) param;
            nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), filterParam.progress);
        }
        return bitmap;
    }
    /**
     * Vibrance: raises (value above 0) or lowers the saturation of dull colours more than that of
     * colours that are already strong.
     */
    public void nativeApplyFilter(Bitmap bitmap, int w, int h, float value) {
        float amount = value / 100f;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            int max = Math.max(r, Math.max(g, b));
            int min = Math.min(r, Math.min(g, b));
            // A spread of 0 (grey) gives 1 + amount, though grey pixels barely move. (200, 100,
            // 50) has a spread of 150 and gets 1.41 at value 100. Pure red (255, 0, 0) keeps a
            // factor of 1 and stays as it is.
            float factor = 1f + amount * (1f - (max - min) / 255f);
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = (c & 0xFF000000)
                    | clamp(grey + (r - grey) * factor) << 16
                    | clamp(grey + (g - grey) * factor) << 8
                    | clamp(grey + (b - grey) * factor);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static int clamp(float v) {
        // Rounds to the nearest integer and bounds the result to 0..255.
        return v < 0 ? 0 : (v > 255 ? 255 : Math.round(v));
    }


}
