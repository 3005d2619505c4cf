/*
 * Applies a tone curve to all colour channels by blending the identity curve with a fixed
 * five-point curve, weighted by a whitening level. apply rewrites the shared curve field on every
 * call and samples it into 256 levels. It hands these levels to nativeApplyFilter, which builds an
 * integer lookup table and maps red, green and blue through it. The params store both the float
 * level and a whole-number step under fixed JSON keys.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import filterparams.FilterParam;
import com.alibaba.fastjson.JSONObject;
import jsonutil.JsonSerializeUtil;

import java.io.IOException;

import videoeditor.trimmer.videoeffects.glitch.R;

public class ImageFilterSkinWhiten extends ImageFilter {


    /**
     * Five control points at x = 0, 0.25, 0.5, 0.75 and 1. apply overwrites all five on each call.
     */
    public ToneCurve.Spline curve = new ToneCurve.Spline(5);
    /**
     * Output levels of the target curve at those five x values. A level of -100 gives full
     * strength, which makes the curve pass exactly through them.
     */
    public double[] curvePoints = new double[]{0,0.32,0.418,0.476,0.642};



    public static class SkinWhitenParams extends FilterParam {
        public SkinWhitenParams(String name, float level) {
            super(name);
            this.whitenValue = level;
        }

        public SkinWhitenParams() {
            super("SKIN_WHITEN");
        }

        public float whitenValue = 1.0f;
        /** The panel's whole-number step of the whitening level, saved with it. */
        public int value;

        @Override
        public void fromJson(JSONObject node) {
            // These keys must match the ones written by toJson.
            whitenValue = node.getFloat("skinWhitenValue");
            value = node.getIntValue("value");
        }

        @Override
        public void toJson(JsonWriter writer) throws IOException {
            JsonSerializeUtil.writeParameter(writer, "PARAMETER", "skinWhitenValue");
            writer.value(whitenValue);
            writer.name("value").value(value);
            writer.endObject();
        }
    }

    public static class SkinWhitenFactory implements Factory {
        @Override
        public FilterParam create() {
            // The default level of 1 gives a strength of -0.01, which is almost the identity
            // curve.
            return new SkinWhitenParams("SKIN_WHITEN", 1.0f);
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterSkinWhiten.class;
        }

        @Override
        public int getTitleRes() {
            return R.string.fenvaro_lightness;
        }

        @Override
        public String getName() {
            return "SKIN_WHITEN";
        }

        @Override
        public int getIconRes() {
            return R.mipmap.ic_tunehighlight;
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        SkinWhitenParams filterParam = (SkinWhitenParams) param;
        if (filterParam != null) {
            // Blend the identity curve with the whitening curve, then sample 256 points as a lookup table
            double strength = -filterParam.whitenValue / 100.0;
            for (int i = 0; i < 5; i++) {
                double x = i / 4.0;
                double y = strength * curvePoints[i] + (1.0 - strength) * x;
                curve.setPoint(i, x, y);
            }

            float[][] data = curve.sample(256);
            float[] array = new float[data.length];
            for (int i = 0; i < array.length; i++) {
                // Keeps the second entry of each sample as the output level.
                array[i] = data[i][1];
            }
            nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), array);
        }
        return bitmap;
    }

    /** Maps each colour channel through the lookup table (256 entries, 0..1). */
    public void nativeApplyFilter(Bitmap bitmap, int w, int h, float[] array) {
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            // With 256 entries the index is i itself; a shorter table is stretched, so 128 entries
            // give i*127/255. Values are scaled to 0..255 and clamped, because blended points can
            // leave the 0..1 range.
            float v = array[i * (array.length - 1) / 255] * 255f;
            lut[i] = v < 0 ? 0 : (v > 255 ? 255 : Math.round(v));
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Alpha is kept, and one table serves all three colour channels.
            pixels[i] = (c & 0xFF000000) | lut[(c >> 16) & 0xFF] << 16 | lut[(c >> 8) & 0xFF] << 8 | lut[c & 0xFF];
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
