/*
 * Changes colour saturation by pushing each pixel's channels away from, or toward, the pixel's own
 * grey. apply turns the slider value into a factor, and nativeApplyFilter rewrites the pixels in
 * place. When the given bitmap is immutable, the work is done on a mutable copy.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import filterparams.FilterParam;
import filterparams.ProgressFilterParams;
import filterparams.RangeFilterParam;

import videoeditor.trimmer.videoeffects.glitch.R;

public class ImageFilterSaturated extends ImageFilter {
    public static class SaturatedFactory implements Factory {
        @Override
        public FilterParam create() {
            return new RangeFilterParam("SATURATED", 0, -100, 100);
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterSaturated.class;
        }

        @Override
        public int getTitleRes() {
            return R.string.pref_camera2_saturation_level_title;
        }

        @Override
        public String getName() {
            return "SATURATED";
        }

        @Override
        public int getIconRes() {
            return R.mipmap.ic_tune_saturated;
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        // setPixels needs a mutable bitmap. Callers must use the returned bitmap, which may be a
        // new copy.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (param != null) {
            ProgressFilterParams filterParam = (ProgressFilterParams) param;
            // Maps progress -100..100 to a factor of 0..2. For example, 50 gives 1.5, and -100
            // gives 0, which turns the image fully grey.
            nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), 1 + 1f * filterParam.progress / 100);
        }
        return bitmap;
    }
    /** Moves each pixel away from (factor above 1) or toward (below 1) its own grey; 0 gives grey. */
    public void nativeApplyFilter(Bitmap bitmap, int w, int h, float saturatedValue) {
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            // Uses luma weights. For (200, 100, 50), grey is 124.2, and a factor of 1.5 gives
            // (238, 88, 13).
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            // Alpha is kept unchanged.
            pixels[i] = (c & 0xFF000000)
                    | clamp(grey + (r - grey) * saturatedValue) << 16
                    | clamp(grey + (g - grey) * saturatedValue) << 8
                    | clamp(grey + (b - grey) * saturatedValue);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static int clamp(float v) {
        // Rounds to the nearest integer and bounds the result to 0..255.
        return v < 0 ? 0 : (v > 255 ? 255 : Math.round(v));
    }

}
