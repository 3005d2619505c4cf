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

    /**
     * A filter as the panels list it: its class, name, title and icon from its factory, and the
     * params that the panel edits (made from the factory's defaults on first use).
     */
    public static class FilterInfo {
        public final Factory factory;
        private FilterParam params;

        public FilterInfo(Factory factory) {
            this.factory = factory;
        }

        public Class<? extends ImageFilter> getFilterClass() {
            return factory.getFilterClass();
        }

        public String getName() {
            return factory.getName();
        }

        /** The title's string resource. */
        public int getTitle() {
            return factory.getTitleRes();
        }

        public int getIcon() {
            return factory.getIconRes();
        }

        public FilterParam getParams() {
            if (params == null) {
                params = factory.create();
            }
            return params;
        }
    }
}
