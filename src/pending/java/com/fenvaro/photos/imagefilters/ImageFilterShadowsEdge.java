package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import filterparams.FilterParam;
import filterparams.ProgressFilterParams;
import filterparams.RangeFilterParam;

import videoeditor.trimmer.videoeffects.glitch.R;

public class ImageFilterShadowsEdge extends ImageFilter  {

    /**
     * A null param leaves the bitmap as given. Any other param must be a ProgressFilterParams, or
     * the cast throws.
     */
    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        if (param != null) {
            ProgressFilterParams filterParam = (ProgressFilterParams) param;
            // Progress goes to native code unscaled as a float, -100..100 per the factory.
            nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), filterParam.progress);
        }
        return bitmap;
    }

        public native void nativeApplyFilter(Bitmap bitmap, int w, int h, float value);

    /**
     * This factory shares its title and icon with ShadowsFactory but is registered under its own
     * name, SHADOWS_EDGE.
     */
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
