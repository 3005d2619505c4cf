package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.JsonWriter;

import filterparams.FilterParam;
import json.JsonNode;
import jsonutil.JsonSerializeUtil;

import java.io.IOException;

import videoeditor.trimmer.videoeffects.glitch.R;

public class ImageGuidedFilter extends ImageFilter {


    /**
     * These params use the same name, guidedFilter, as GuidedFilterFactory.getName().
     */
    public static class GuidedFilterParams extends FilterParam {

        public GuidedFilterParams() {
            super("guidedFilter");
        }

        public GuidedFilterParams(float guidedValue) {
            super("guidedFilter");
            this.guidedValue = guidedValue;
        }

        public float guidedValue = 1.0f;


        @Override
        public void fromJson(JsonNode node) {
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
            // The factory starts at 0, while the no-arg constructor and the field default give
            // 1.0.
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
     * The context is not kept.
     */
    public ImageGuidedFilter(Context context) {

    }


    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        GuidedFilterParams paramValue = (GuidedFilterParams) param;
        if (paramValue != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
            nativeApplyFilter(bitmap, w, h, (int) paramValue.guidedValue);
        }
        return bitmap;
    }

    public native void nativeApplyFilter(Bitmap bitmap, int w, int h, int value);


}
