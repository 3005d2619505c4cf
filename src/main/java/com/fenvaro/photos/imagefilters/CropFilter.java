/*
 * Holds the crop, straighten, flip, stretch and quarter-turn settings and applies them to a
 * bitmap. Parameter is filled either by parse from the crop screen's result or by fromJson from a
 * saved edit, and toJson writes the same keys that fromJson reads. apply first scales, flips and
 * rotates the bitmap about its centre. It then places cropRect's position within imageRect onto
 * the stretched picture, centred in the turned bitmap, and cuts that region out.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import filterparams.FilterParam;
import jsonutil.JsonSerializeUtil;
import transform.FlipMode;
import transform.Rotation;

/**
 * Crop, straighten, mirror and stretch: the bitmap is stretched (xStretch / yStretch, -100..100 %
 * over 1), flipped, turned by angle degrees about its centre, then cut to cropRect, which is given
 * in the coordinates of imageRect (the picture's bounds on the crop controller).
 */
public class CropFilter extends ImageFilter {

    public static class Parameter extends FilterParam {
        public float angle;
        public FlipMode flipMode = FlipMode.NONE;
        public int xStretch;
        public int yStretch;
        /**
         * Both rects are final and changed only through set, so the copy constructor fills its own
         * instances instead of sharing them.
         */
        public final RectF imageRect = new RectF(0f, 0f, 1f, 1f);
        public final RectF cropRect = new RectF(0f, 0f, 1f, 1f);
        /** The whole picture, uncropped: what a reset puts back into imageRect and cropRect. */
        public final RectF originalRect = new RectF(0f, 0f, 1f, 1f);
        /** Quarter turns on top of angle. */
        public Rotation rotation = Rotation.ZERO;

        public Parameter() {
            super("CROP");
        }

        public Parameter(Parameter other) {
            super(other);
            angle = other.angle;
            flipMode = other.flipMode;
            xStretch = other.xStretch;
            yStretch = other.yStretch;
            imageRect.set(other.imageRect);
            cropRect.set(other.cropRect);
            rotation = other.rotation;
        }

        /** Reads the crop screen's result: window fractions, angle and mirror. */
        public void parse(JSONObject node) {
            // Resetting imageRect to the unit square makes the crop values fractions of the whole
            // picture, so apply divides by a width and height of 1.
            imageRect.set(0f, 0f, 1f, 1f);
            cropRect.set(node.getFloatValue("Left"), node.getFloatValue("Top"),
                    node.getFloatValue("Right"), node.getFloatValue("Bottom"));
            angle = node.getFloatValue("Angle");
            String mirror = node.getString("Mirror");
            flipMode = "HORIZONTAL".equals(mirror) ? FlipMode.HORIZONTAL
                    : "VERTICAL".equals(mirror) ? FlipMode.VERTICAL : FlipMode.NONE;
        }

        @Override
        public void fromJson(JSONObject node) {
            angle = node.getFloatValue("angle");
            // Reads back the one-character string that toJson writes from flipMode.value().
            flipMode = FlipMode.fromValue(node.getString("flip").charAt(0));
            xStretch = node.getIntValue("xStretch");
            yStretch = node.getIntValue("yStretch");
            imageRect.set(node.getFloatValue("imageLeft"), node.getFloatValue("imageTop"),
                    node.getFloatValue("imageRight"), node.getFloatValue("imageBottom"));
            cropRect.set(node.getFloatValue("cropLeft"), node.getFloatValue("cropTop"),
                    node.getFloatValue("cropRight"), node.getFloatValue("cropBottom"));
            // The rotation is stored in degrees, so 270 / 90 = 3 selects the fourth Rotation
            // constant.
            rotation = Rotation.values()[node.getIntValue("rotation") / 90];
        }

        @Override
        public void toJson(JsonWriter writer) throws IOException {
            JsonSerializeUtil.writeParameter(writer, "PARAMETER", "angle");
            writer.value(angle);
            writer.name("flip").value(String.valueOf(flipMode.value()));
            writer.name("xStretch").value(xStretch);
            writer.name("yStretch").value(yStretch);
            writer.name("imageLeft").value(imageRect.left);
            writer.name("imageTop").value(imageRect.top);
            writer.name("imageRight").value(imageRect.right);
            writer.name("imageBottom").value(imageRect.bottom);
            writer.name("cropLeft").value(cropRect.left);
            writer.name("cropTop").value(cropRect.top);
            writer.name("cropRight").value(cropRect.right);
            writer.name("cropBottom").value(cropRect.bottom);
            // Degrees are written here, which matches the division by 90 in fromJson.
            writer.name("rotation").value(rotation.degrees);
            writer.endObject();
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        Parameter p = (Parameter) param;
        // An empty or inverted imageRect would make the fractions below divide by zero or flip
        // sign, so the bitmap is returned unchanged.
        if (p == null || p.imageRect.width() <= 0 || p.imageRect.height() <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Matrix m = new Matrix();
        // Stretch and flip combine into one signed scale about the centre; for example, xStretch
        // 20 with a horizontal flip gives -1.2.
        m.postScale((100f + p.xStretch) / 100f * (p.flipMode == FlipMode.HORIZONTAL || p.flipMode == FlipMode.BOTH ? -1 : 1),
                (100f + p.yStretch) / 100f * (p.flipMode == FlipMode.VERTICAL || p.flipMode == FlipMode.BOTH ? -1 : 1),
                w / 2f, h / 2f);
        // createBitmap sizes its result to the transformed bounds, so any angle that is not a
        // right angle makes tw and th larger than the picture.
        m.postRotate(p.angle + p.rotation.degrees, w / 2f, h / 2f);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
        // The crop window, as fractions of the picture's bounds, on the (stretched) picture as it
        // lies in the turned bitmap: at its own scale, centred (turning only adds corners).
        float fl = (p.cropRect.left - p.imageRect.left) / p.imageRect.width();
        float ft = (p.cropRect.top - p.imageRect.top) / p.imageRect.height();
        float fr = (p.cropRect.right - p.imageRect.left) / p.imageRect.width();
        float fb = (p.cropRect.bottom - p.imageRect.top) / p.imageRect.height();
        int tw = turned.getWidth(), th = turned.getHeight();
        // A quarter turn swaps the picture's extent in the turned bitmap.
        boolean quarter = p.rotation.degrees % 180 != 0;
        // The stretched picture's size before turning; for example, w 1000 with xStretch -20 gives
        // 800.
        float sw = w * (100f + p.xStretch) / 100f, sh = h * (100f + p.yStretch) / 100f;
        float pw = quarter ? sh : sw, ph = quarter ? sw : sh;
        // The picture sits centred in the turned bitmap. For example, tw 1000 and pw 800 give ox
        // 100, and with fl 0.25 the left edge falls at 100 + 200 = 300.
        float ox = (tw - pw) / 2f, oy = (th - ph) / 2f;
        int left = clamp(Math.round(ox + fl * pw), 0, tw - 1), top = clamp(Math.round(oy + ft * ph), 0, th - 1);
        // Each lower bound is one pixel past left or top. Because left is at most tw - 1, that
        // bound never exceeds tw, so the cut is always at least 1 x 1.
        int right = clamp(Math.round(ox + fr * pw), left + 1, tw), bottom = clamp(Math.round(oy + fb * ph), top + 1, th);
        return Bitmap.createBitmap(turned, left, top, right - left, bottom - top);
    }

    /**
     * When min exceeds max, min wins.
     */
    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
