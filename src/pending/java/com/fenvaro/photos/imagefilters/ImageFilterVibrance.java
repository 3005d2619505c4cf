package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import filterparams.FilterParam;
import filterparams.ProgressFilterParams;

public class ImageFilterVibrance extends ImageFilter {

    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        if (param != null) {
            ProgressFilterParams filterParam = (ProgressFilterParams) param;
            // A null param leaves the bitmap as given. Otherwise progress is passed as a float
            // without scaling.
            nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), filterParam.progress);
        }
        return bitmap;
    }
    public native void nativeApplyFilter(Bitmap bitmap, int w, int h, float value);

}
