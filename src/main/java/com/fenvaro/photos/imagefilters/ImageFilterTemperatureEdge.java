/*
 * Warms or cools an image by shifting red and blue in opposite directions. It uses the full slider
 * progress as the shift, where ImageFilterTemperature uses half of it. apply passes progress to
 * nativeApplyFilter, which adds it to red and subtracts it from blue in every pixel.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import filterparams.FilterParam;
import filterparams.ProgressFilterParams;
import filterparams.RangeFilterParam;

import videoeditor.trimmer.videoeffects.glitch.R;

public class ImageFilterTemperatureEdge extends ImageFilter {


    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        if (!bitmap.isMutable()) {
            // setPixels needs a mutable bitmap; callers must keep the returned bitmap, which may
            // be a new copy.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (param != null) {
            ProgressFilterParams filterParam = (ProgressFilterParams) param;
            // Progress is passed whole, so -100..100 moves red and blue by up to 100 levels. For
            // example, 40 turns (120, g, 200) into (160, g, 160).
            nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), filterParam.progress);
        }
        return bitmap;
    }

    /** Colour temperature: cc above 0 warms (more red, less blue), below 0 cools, by that many levels. */
    public void nativeApplyFilter(Bitmap bitmap, int w, int h, int cc) {
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = ((c >> 16) & 0xFF) + cc;
            int b = (c & 0xFF) - cc;
            // Clamping keeps each channel within 0..255. With cc = -100, red 60 becomes 0 and blue
            // 200 becomes 255.
            r = r < 0 ? 0 : (r > 255 ? 255 : r);
            b = b < 0 ? 0 : (b > 255 ? 255 : b);
            // Alpha and green pass through the mask unchanged.
            pixels[i] = (c & 0xFF00FF00) | r << 16 | b;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    public static class TemperatureEdgeFactory implements Factory {
        @Override
        public FilterParam create() {
            return new RangeFilterParam("TEMPERATURE", 0, -100, 100);
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterTemperatureEdge.class;
        }

        @Override
        public int getTitleRes() {
            return R.string.imgfilters_temperature;
        }

        @Override
        public String getName() {
            return "TEMPERATURE";
        }

        @Override
        public int getIconRes() {
            return R.mipmap.ic_tune_temp;
        }
    }
}
