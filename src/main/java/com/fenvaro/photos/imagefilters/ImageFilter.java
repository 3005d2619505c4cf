package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import filterparams.FilterParam;

/**
 * A filter that works on a bitmap in place and returns the bitmap to go on with. Each filter class
 * names itself to the filter lists through a {@link Factory}.
 */
public abstract class ImageFilter {

    public abstract Bitmap apply(Bitmap bitmap, FilterParam param);

    /** Makes a filter's default params and tells the lists its class, name, title and icon. */
    public interface Factory {
        FilterParam create();

        Class<? extends ImageFilter> getFilterClass();

        int getTitleRes();

        String getName();

        int getIconRes();
    }
}
