package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import filterparams.FilterParam;
import filterparams.ProgressFilterParams;
import filterparams.RangeFilterParam;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * 阴影
 */
public class ImageFilterShadows extends ImageFilter  {


    /**
     * A null param leaves the bitmap as given. Any other param must be a ProgressFilterParams, or
     * the cast throws.
     */
    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        if (param != null) {
            ProgressFilterParams filterParam = (ProgressFilterParams) param;
            // The integer progress, -100..100 from the factory's range, is widened to float
            // without scaling, so 40 arrives as 40.0.
            nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), filterParam.progress);
        }
        return bitmap;
    }
    public native void nativeApplyFilter(Bitmap bitmap, int w, int h, float value);

    public static class ShadowsFactory implements Factory {
        @Override
        public FilterParam create() {
            return new RangeFilterParam("SHADOWS", 0, -100, 100);
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterShadows.class;
        }

        @Override
        public int getTitleRes() {
            return R.string.shadow_recovery;
        }

        @Override
        public String getName() {
            return "SHADOWS";
        }

        @Override
        public int getIconRes() {
            return R.mipmap.ic_tune_shadows;
        }
    }
}
