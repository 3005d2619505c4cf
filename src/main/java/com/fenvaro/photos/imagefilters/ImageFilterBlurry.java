package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import filterparams.FilterParam;
import jsonutil.JsonSerializeUtil;

/**
 * Blurs the bitmap: wholly, or only where the painted mask covers it (the focus panel's hand mode
 * and the beauty panel's smoothing). strength (0..100) sets the blur radius.
 */
public class ImageFilterBlurry extends ImageFilter {

    public static class Params extends FilterParam {
        public int strength = 50;
        /** A radius of 0 leaves the bitmap as it is; otherwise it follows strength. */
        public int radius = 1;
        /** Set when the strokes changed since the last render. */
        public boolean changed;
        /** Where the blur applies (its alpha); null blurs the whole bitmap. */
        public Bitmap mask;

        public Params() {
            super("BLURRY");
        }

        /** A copy, so that an edit keeps its values when the panel goes on changing its own. */
        public Params(Params other) {
            super(other);
            strength = other.strength;
            radius = other.radius;
            changed = other.changed;
            mask = other.mask;
        }

        @Override
        public void fromJson(JSONObject node) {
            strength = node.getIntValue("strength");
            radius = node.getIntValue("radius");
            mask = JsonSerializeUtil.readBitmap(node, "mask");
        }

        @Override
        public void toJson(JsonWriter writer) throws IOException {
            JsonSerializeUtil.writeParameter(writer, "PARAMETER", "strength");
            writer.value(strength);
            writer.name("radius").value(radius);
            JsonSerializeUtil.writeBitmap(writer, "mask", mask);
            writer.endObject();
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        Params p = (Params) param;
        if (p == null || p.radius <= 0 || p.strength <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] blurred = src.clone();
        boxBlur(blurred, w, h, Math.max(1, Math.max(w, h) * p.strength / 2000));
        int[] mask = null;
        if (p.mask != null) {
            Bitmap m = Bitmap.createScaledBitmap(p.mask, w, h, true);
            mask = new int[w * h];
            m.getPixels(mask, 0, w, 0, 0, w, h);
        }
        for (int i = 0; i < src.length; i++) {
            int a = mask == null ? 255 : mask[i] >>> 24;
            src[i] = mix(src[i], blurred[i], a);
        }
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        bitmap.setPixels(src, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Mixes colour b into a by weight (0..255). */
    static int mix(int a, int b, int weight) {
        if (weight >= 255) {
            return b;
        }
        if (weight <= 0) {
            return a;
        }
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int ca = (a >>> shift) & 0xFF, cb = (b >>> shift) & 0xFF;
            result |= ((ca * (255 - weight) + cb * weight) / 255) << shift;
        }
        return result;
    }

    /** Three passes of a box blur of the given radius, horizontally then vertically. */
    static void boxBlur(int[] pixels, int w, int h, int radius) {
        int[] tmp = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            blurLine(pixels, tmp, w, h, radius, true);
            blurLine(tmp, pixels, w, h, radius, false);
        }
    }

    private static void blurLine(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long[] sum = new long[4];
            int start = horizontal ? line * w : line, step = horizontal ? 1 : w;
            for (int i = -r; i <= r; i++) {
                add(sum, in[start + step * Math.max(0, Math.min(len - 1, i))], 1);
            }
            int n = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                out[start + step * i] = (int) (sum[0] / n) << 24 | (int) (sum[1] / n) << 16 | (int) (sum[2] / n) << 8 | (int) (sum[3] / n);
                add(sum, in[start + step * Math.min(len - 1, i + r + 1)], 1);
                add(sum, in[start + step * Math.max(0, i - r)], -1);
            }
        }
    }

    private static void add(long[] sum, int c, int sign) {
        sum[0] += sign * ((c >>> 24) & 0xFF);
        sum[1] += sign * ((c >> 16) & 0xFF);
        sum[2] += sign * ((c >> 8) & 0xFF);
        sum[3] += sign * (c & 0xFF);
    }
}
