package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import filterparams.FilterParam;
import jsonutil.JsonSerializeUtil;

/**
 * Rosy skin: warms the picture toward pink, more red and a little less green, by the magnitude of
 * level (the beauty panel sends 0 down to about -7; 10 or more is the full tint).
 */
public class ImageFilterRosy extends ImageFilter {

    public static class Params extends FilterParam {
        /** The seek bar's step as a whole number, and the level the tint follows. */
        public int value;
        public float level;

        public Params() {
            super("ROSY");
        }

        @Override
        public void fromJson(JSONObject node) {
            value = node.getIntValue("value");
            level = node.getFloatValue("level");
        }

        @Override
        public void toJson(JsonWriter writer) throws IOException {
            JsonSerializeUtil.writeParameter(writer, "PARAMETER", "value");
            writer.value(value);
            writer.name("level").value(level);
            writer.endObject();
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        Params p = (Params) param;
        float k = p == null ? 0f : Math.min(1f, Math.abs(p.level) / 10f) * 0.35f;
        if (k <= 0f) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            r = Math.round(r + (255 - r) * k);
            g = Math.round(g - g * k / 2f);
            b = Math.round(b + (255 - b) * k / 3f);
            px[i] = (c & 0xFF000000) | r << 16 | g << 8 | b;
        }
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
