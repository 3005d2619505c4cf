/*
 * Turns each pixel into one of three painted looks and blends it with the original by intensity.
 * apply reads every pixel into one array and computes each output only from that unchanged source,
 * so neighbour lookups never see pixels that were already changed. Each pixel keeps its alpha. The
 * result is written back into the bitmap, which is copied first if it is immutable. Any style
 * other than 2 or 3 gives the plain poster.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import filterparams.FilterParam;
import jsonutil.JsonSerializeUtil;

/**
 * The filter panel's painted looks, mixed with the picture by intensity (0..100): style 1 is a
 * poster (four tones per channel), style 2 a relief (the grey emboss of the picture's edges),
 * style 3 a comic (the poster with its edges inked black).
 */
public class ImageFilterArt extends ImageFilter {

    public static class ArtParams extends FilterParam {
        public float intensity = 100f;
        public int artStyle = 1;

        public ArtParams() {
            super("ART");
        }

        @Override
        public void fromJson(JSONObject node) {
            intensity = node.getFloatValue("intensity");
            artStyle = node.getIntValue("artStyle");
        }

        @Override
        public void toJson(JsonWriter writer) throws IOException {
            JsonSerializeUtil.writeParameter(writer, "PARAMETER", "intensity");
            writer.value(intensity);
            writer.name("artStyle").value(artStyle);
            writer.endObject();
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        ArtParams p = (ArtParams) param;
        if (p == null || p.intensity <= 0f) {
            return bitmap;
        }
        // Intensity above 100 is capped at a full blend. At 50, a channel going from 200 to 255
        // ends at round(227.5) = 228.
        float k = Math.min(1f, p.intensity / 100f);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int c = src[i];
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                int nr, ng, nb;
                if (p.artStyle == 2) {
                    // Compares each pixel with its upper-left neighbour, clamped at the borders,
                    // so pixels on the top row or left column compare with a pixel on that border.
                    // Flat areas give 128; lumas of 180 against 100 give 208.
                    int grey = 128 + luma(src[i]) - luma(src[Math.max(0, y - 1) * w + Math.max(0, x - 1)]);
                    nr = ng = nb = Math.max(0, Math.min(255, grey));
                } else {
                    nr = poster(r);
                    ng = poster(g);
                    nb = poster(b);
                    // Inks a pixel black only where the brightness step across it is more than 64.
                    if (p.artStyle == 3 && edge(src, w, h, x, y) > 64) {
                        nr = ng = nb = 0;
                    }
                }
                // The source alpha is kept. Each blended channel lies between two values in
                // 0..255, so no channel spills into its neighbour's bits.
                out[i] = (c & 0xFF000000)
                        | Math.round(r + (nr - r) * k) << 16
                        | Math.round(g + (ng - g) * k) << 8
                        | Math.round(b + (nb - b) * k);
            }
        }
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        bitmap.setPixels(out, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static int poster(int v) {
        // Maps 0..63, 64..127, 128..191 and 192..255 to 0, 85, 170 and 255; for example, 200 gives
        // 3 * 85 = 255.
        return Math.min(255, (v / 64) * 85);
    }

    private static int luma(int c) {
        // Integer weights 299, 587 and 114 sum to 1000, so white gives 255 and black gives 0.
        return (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000;
    }

    /** The brightness step across the pixel (the larger of the horizontal and vertical one). */
    private static int edge(int[] px, int w, int h, int x, int y) {
        // At the picture's edges the neighbour index is clamped, so the step there spans one pixel
        // instead of two.
        int dx = Math.abs(luma(px[y * w + Math.min(w - 1, x + 1)]) - luma(px[y * w + Math.max(0, x - 1)]));
        int dy = Math.abs(luma(px[Math.min(h - 1, y + 1) * w + x]) - luma(px[Math.max(0, y - 1) * w + x]));
        return Math.max(dx, dy);
    }
}
