/*
 * Blurs a copy of the pixels with ImageFilterBlurry.boxBlur, then passes each source pixel, its
 * blurred twin and a weight to ImageFilterBlurry.mix, and writes the results back. The weight
 * grows with the pixel's distance from the focus region: the distance to the centre for a round
 * region, or to a line through the centre for a band. Params holds the region and strength, is
 * read and written as JSON, and is read once per apply call.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import filterparams.FilterParam;
import jsonutil.JsonSerializeUtil;

/**
 * Focus: keeps a round (shape 0) or band-shaped (shape 1) region sharp and blurs the rest, with a
 * soft edge; strength (0..100) sets how strong the blur outside is.
 */
public class ImageFilterFocus extends ImageFilter {

    public static class Params extends FilterParam {
        /** 0 round, 1 rectangular band. */
        public int shape;
        /**
         * Defaults to 50. At 0 or below, apply returns the bitmap untouched; above that, the blur
         * radius grows linearly with it.
         */
        public int strength = 50;
        /** The focus centre and size as fractions of the bitmap; angle in degrees (for the band). */
        public float centerX = 0.5f;
        public float centerY = 0.5f;
        public float radius = 0.25f;
        public float angle;

        public Params() {
            super("FOCUS");
        }

        /** A copy, so that an edit keeps its values when the panel goes on changing its own. */
        public Params(Params other) {
            super(other);
            shape = other.shape;
            strength = other.strength;
            centerX = other.centerX;
            centerY = other.centerY;
            radius = other.radius;
            angle = other.angle;
        }

        @Override
        public void fromJson(JSONObject node) {
            shape = node.getIntValue("shape");
            strength = node.getIntValue("strength");
            centerX = node.getFloatValue("centerX");
            centerY = node.getFloatValue("centerY");
            radius = node.getFloatValue("radius");
            angle = node.getFloatValue("angle");
        }

        @Override
        public void toJson(JsonWriter writer) throws IOException {
            JsonSerializeUtil.writeParameter(writer, "PARAMETER", "shape");
            writer.value(shape);
            writer.name("strength").value(strength);
            writer.name("centerX").value(centerX);
            writer.name("centerY").value(centerY);
            writer.name("radius").value(radius);
            writer.name("angle").value(angle);
            writer.endObject();
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        Params p = (Params) param;
        if (p == null || p.strength <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] blurred = src.clone();
        // The radius is the longer side times strength over 2000, in integer maths, and at least
        // 1. A 1000-pixel side gives 25 at strength 50, and 0 (raised to 1) at strength 1.
        ImageFilterBlurry.boxBlur(blurred, w, h, Math.max(1, Math.max(w, h) * p.strength / 2000));
        float size = Math.max(w, h);
        // inner is the distance that stays sharp, and edge is the width of the ramp beyond it. The
        // +1 keeps edge above zero when radius is 0, so the division that gives t never divides by
        // zero.
        float cx = p.centerX * w, cy = p.centerY * h, inner = p.radius * size, edge = inner * 0.5f + 1;
        double rad = Math.toRadians(p.angle);
        // (nx, ny) is the band's normal. At angle 0 it is (0, 1), so the distance is |y - cy| and
        // the band runs horizontally.
        float nx = (float) -Math.sin(rad), ny = (float) Math.cos(rad);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float d = p.shape == 1
                        ? Math.abs((x - cx) * nx + (y - cy) * ny)
                        : (float) Math.hypot(x - cx, y - cy);
                // t is 0 at inner and 1 at inner + edge. With inner 100 and edge 51, a pixel 125
                // away gets t ≈ 0.49 and weight 125; a pixel at 100 or closer gets weight 0.
                float t = (d - inner) / edge;
                int weight = t <= 0 ? 0 : (t >= 1 ? 255 : (int) (t * 255));
                src[y * w + x] = ImageFilterBlurry.mix(src[y * w + x], blurred[y * w + x], weight);
            }
        }
        // The pixels were already read above, so an immutable bitmap is copied only to have
        // somewhere writable for the result.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        bitmap.setPixels(src, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
