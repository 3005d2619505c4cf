/*
 * Lifts or deepens dark tones under the SHADOWS_EDGE name, using the same per-pixel computation as
 * ImageFilterShadows. apply makes the bitmap mutable and passes progress to nativeApplyFilter.
 * nativeApplyFilter weights each pixel by its squared darkness and moves the red, green and blue
 * channels through shift, keeping alpha.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import filterparams.FilterParam;
import filterparams.ProgressFilterParams;
import filterparams.RangeFilterParam;

import videoeditor.trimmer.videoeffects.glitch.R;

public class ImageFilterShadowsEdge extends ImageFilter  {

    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        if (!bitmap.isMutable()) {
            // setPixels needs a mutable bitmap; callers must keep the returned bitmap, which may
            // be a new copy.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (param != null) {
            ProgressFilterParams filterParam = (ProgressFilterParams) param;
            nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), filterParam.progress);
        }
        return bitmap;
    }

    /**
     * Shadow recovery: value -100..100 lifts (above 0) or deepens (below 0) the dark tones, weighted
     * by how dark the pixel is, so highlights stay as they are.
     */
    public void nativeApplyFilter(Bitmap bitmap, int w, int h, float value) {
        float strength = value / 100f;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            // Luma-based darkness runs from 1 for black to 0 for white, so pure white is never
            // changed.
            float dark = 1f - (0.299f * r + 0.587f * g + 0.114f * b) / 255f;
            // At value 50, black gets 0.25*1*1*0.5... no: 0.5*1*1*0.5 = 0.25. At value -100, grey
            // 128 gets about -0.124.
            float weight = strength * dark * dark * 0.5f;
            pixels[i] = (c & 0xFF000000)
                    | shift(r, weight) << 16
                    | shift(g, weight) << 8
                    | shift(b, weight);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static int shift(int channel, float weight) {
        // With those weights, black at value 50 becomes 64, and grey 128 at value -100 becomes 112
        // (128 - 128*0.124).
        float v = weight > 0 ? channel + (255 - channel) * weight : channel + channel * weight;
        return v < 0 ? 0 : (v > 255 ? 255 : Math.round(v));
    }

    public static class ShadowsEdgeFactory implements Factory {
        @Override
        public FilterParam create() {
            return new RangeFilterParam("SHADOWS_EDGE", 0, -100, 100);
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterShadowsEdge.class;
        }

        @Override
        public int getTitleRes() {
            return R.string.shadow_recovery;
        }

        @Override
        public String getName() {
            return "SHADOWS_EDGE";
        }

        @Override
        public int getIconRes() {
            return R.mipmap.ic_tune_shadows;
        }
    }
}
