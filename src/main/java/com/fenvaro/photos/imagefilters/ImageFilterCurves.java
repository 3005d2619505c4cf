package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import filterparams.FilterParam;
import jsonutil.JsonSerializeUtil;

/**
 * The tone curve of the curve editor: each level of the chosen channel (RGB: all three) is mapped
 * through a smooth curve drawn through control points at evenly spaced input levels.
 */
public class ImageFilterCurves extends ImageFilter {

    public static class CurvesParams extends FilterParam {
        /** RGB 0, R 1, G 2, B 3, as the curve view numbers them. */
        public int channel;
        /** The output level (0..1) of each control point, at inputs evenly spaced from 0 to 1. */
        public float[] levels;

        public CurvesParams() {
            super("CURVES");
        }

        public CurvesParams(int channel, float[] levels) {
            this();
            this.channel = channel;
            this.levels = levels;
        }

        @Override
        public void fromJson(JSONObject node) {
            channel = node.getIntValue("channel");
            JSONArray array = node.getJSONArray("levels");
            levels = new float[array == null ? 0 : array.size()];
            for (int i = 0; i < levels.length; i++) {
                levels[i] = array.getFloatValue(i);
            }
        }

        @Override
        public void toJson(JsonWriter writer) throws IOException {
            JsonSerializeUtil.writeParameter(writer, "PARAMETER", "channel");
            writer.value(channel);
            writer.name("levels").beginArray();
            for (float level : levels) {
                writer.value(level);
            }
            writer.endArray();
            writer.endObject();
        }
    }

    /** The 256-entry table of the curve through the params' control points. */
    public static int[] lookupTable(CurvesParams params) {
        int count = params.levels.length;
        ToneCurve.Spline spline = new ToneCurve.Spline(count);
        for (int i = 0; i < count; i++) {
            spline.setPoint(i, count == 1 ? 0 : (double) i / (count - 1), params.levels[i]);
        }
        float[][] rows = spline.sample(256);
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = Math.round(rows[i][1] * 255);
        }
        return table;
    }

    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        CurvesParams p = (CurvesParams) param;
        if (p == null || p.levels == null || p.levels.length < 2) {
            return bitmap;
        }
        int[] table = lookupTable(p);
        Bitmap target = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = target.getWidth(), h = target.getHeight();
        int[] pixels = new int[w * h];
        target.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            if (p.channel == 0 || p.channel == 1) r = table[r];
            if (p.channel == 0 || p.channel == 2) g = table[g];
            if (p.channel == 0 || p.channel == 3) b = table[b];
            pixels[i] = (c & 0xFF000000) | r << 16 | g << 8 | b;
        }
        target.setPixels(pixels, 0, w, 0, 0, w, h);
        return target;
    }
}
