/*
 * Turns a look name into a 4x5 colour matrix and blends each pixel's matrix result with its
 * original channels by the intensity. An unknown or null name gives no matrix, and the bitmap
 * comes back untouched. FxParams holds the name and intensity and round-trips them through JSON.
 * Only the r, g and b weights and offsets are used; each pixel keeps its own alpha byte.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import filterparams.FilterParam;
import jsonutil.JsonSerializeUtil;

/**
 * The filter panel's colour looks: each fx name is a 4x5 colour matrix (as Android's ColorMatrix,
 * rows r, g, b, a over r, g, b, a, 1), mixed with the unchanged picture by intensity (0..1).
 */
public class ImageFilterFx extends ImageFilter {

    public static class FxParams extends FilterParam {
        public String fx;
        /**
         * Values above 1 act as 1; at 0 or below, apply skips the filter.
         */
        public float intensity = 1.0f;

        public FxParams() {
            super("FX");
        }

        public FxParams(String fx, float intensity) {
            this();
            this.fx = fx;
            this.intensity = intensity;
        }

        @Override
        public void fromJson(JSONObject node) {
            fx = node.getString("fx");
            intensity = node.getFloatValue("intensity");
        }

        @Override
        public void toJson(JsonWriter writer) throws IOException {
            JsonSerializeUtil.writeParameter(writer, "PARAMETER", "fx");
            writer.value(fx);
            writer.name("intensity").value(intensity);
            writer.endObject();
        }
    }

    /** The matrix of a look; null for a name that has none (the picture stays as it is). */
    public static float[] matrixOf(String fx) {
        if (fx == null) {
            return null;
        }
        // Each array holds 20 floats, row by row. Entries 4, 9 and 14 are offsets in 0..255 units,
        // added after the weighted sum.
        switch (fx) {
            case "WARM":
                return new float[]{1.1f, 0, 0, 0, 10, 0, 1.0f, 0, 0, 0, 0, 0, 0.85f, 0, -10, 0, 0, 0, 1, 0};
            case "COOL":
                return new float[]{0.9f, 0, 0, 0, -10, 0, 1.0f, 0, 0, 0, 0, 0, 1.15f, 0, 10, 0, 0, 0, 1, 0};
            case "SEPIA":
                return new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0};
            case "MONO":
                return new float[]{0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0,
                        0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0};
            case "VIVID":
                return new float[]{1.4f, -0.2f, -0.2f, 0, 0, -0.2f, 1.4f, -0.2f, 0, 0,
                        -0.2f, -0.2f, 1.4f, 0, 0, 0, 0, 0, 1, 0};
            case "FADE":
                return new float[]{0.8f, 0, 0, 0, 40, 0, 0.8f, 0, 0, 40, 0, 0, 0.8f, 0, 40, 0, 0, 0, 1, 0};
            case "VINTAGE":
                return new float[]{0.9f, 0.1f, 0, 0, 20, 0.05f, 0.85f, 0.05f, 0, 10,
                        0, 0.1f, 0.7f, 0, 0, 0, 0, 0, 1, 0};
            case "NOIR":
                return new float[]{0.45f, 0.8f, 0.15f, 0, -50, 0.45f, 0.8f, 0.15f, 0, -50,
                        0.45f, 0.8f, 0.15f, 0, -50, 0, 0, 0, 1, 0};
            case "LOMO":
                return new float[]{1.3f, 0, 0, 0, -30, 0, 1.3f, 0, 0, -30, 0, 0, 1.1f, 0, -20, 0, 0, 0, 1, 0};
            case "INVERT":
                return new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0};
            default:
                return null;
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        FxParams p = (FxParams) param;
        float[] m = p == null ? null : matrixOf(p.fx);
        if (m == null || p.intensity <= 0f) {
            return bitmap;
        }
        // k is the blend: a matrix result nr for channel r gives r + (nr - r) * k. For WARM at k
        // 0.5 on r 100, nr = 1.1 * 100 + 10 = 120, so the channel becomes 110.
        float k = Math.min(1f, p.intensity);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            // The alpha weights (entries 3, 8 and 13) and the whole alpha row are not read; each
            // new channel is built from r, g and b alone.
            float nr = m[0] * r + m[1] * g + m[2] * b + m[4];
            float ng = m[5] * r + m[6] * g + m[7] * b + m[9];
            float nb = m[10] * r + m[11] * g + m[12] * b + m[14];
            // Each blended channel is clamped to 0..255 before shifting. Otherwise negative
            // weights or offsets, as in VIVID or INVERT, would spill into the neighbouring bytes.
            pixels[i] = (c & 0xFF000000)
                    | clamp(r + (nr - r) * k) << 16
                    | clamp(g + (ng - g) * k) << 8
                    | clamp(b + (nb - b) * k);
        }
        // Copying after the pixels were read only gives a writable target; the values written are
        // the same either way.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Clamps first, then rounds to the nearest level: 255.6 gives 255 and -3 gives 0.
     */
    private static int clamp(float v) {
        return v < 0 ? 0 : (v > 255 ? 255 : Math.round(v));
    }
}
