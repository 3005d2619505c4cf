package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import filterparams.FilterParam;
import jsonutil.JsonSerializeUtil;

/**
 * Dual exposure: draws the second picture (the composed mask bitmap of the exposure layer, else
 * the picked image at path) over the bitmap with the chosen alpha (0..255; the multiply mode fully
 * opaque, as the editor shows it), where the panel placed it.
 */
public class DualExposureFilter extends ImageFilter {

    public static class Params extends FilterParam {
        public String path;
        public int alpha = 255;
        public Bitmap maskBitmap;
        public int maskState;
        /** The exposure's placement, as the panel measures it when it is applied: stickerRect (its centre is half the exposure's box on the canvas), the canvas and exposure bitmap sizes, its rotation (degrees) and its box's top-left on the canvas, and the picture's mirror; also the picture's zoom, move, stretch and drag state, which apply does not read (the editor shows the picture fitted to the canvas). */
        public final RectF stickerRect = new RectF();
        public int viewWidth, viewHeight, bitmapWidth, bitmapHeight;
        public float rotation, left, top;
        public boolean mirror;
        public float scale, translateX, translateY;
        public int transformX, transformY, imageState;
        /** The exposure's blend mode, an index of DualExposureElement.blendModes (0: plain alpha). */
        public int blendModeIndex;

        public Params() {
            super("DUAL_EXPOSURE");
        }

        public Params(Params other) {
            super(other);
            path = other.path;
            alpha = other.alpha;
            maskBitmap = other.maskBitmap;
            maskState = other.maskState;
            stickerRect.set(other.stickerRect);
            viewWidth = other.viewWidth;
            viewHeight = other.viewHeight;
            bitmapWidth = other.bitmapWidth;
            bitmapHeight = other.bitmapHeight;
            rotation = other.rotation;
            left = other.left;
            top = other.top;
            mirror = other.mirror;
            scale = other.scale;
            translateX = other.translateX;
            translateY = other.translateY;
            transformX = other.transformX;
            transformY = other.transformY;
            imageState = other.imageState;
            blendModeIndex = other.blendModeIndex;
        }

        @Override
        public void fromJson(JSONObject node) {
            path = node.getString("path");
            alpha = node.getIntValue("alpha");
            stickerRect.set(node.getFloatValue("rectLeft"), node.getFloatValue("rectTop"),
                    node.getFloatValue("rectRight"), node.getFloatValue("rectBottom"));
            viewWidth = node.getIntValue("viewWidth");
            viewHeight = node.getIntValue("viewHeight");
            bitmapWidth = node.getIntValue("bitmapWidth");
            bitmapHeight = node.getIntValue("bitmapHeight");
            rotation = node.getFloatValue("rotation");
            left = node.getFloatValue("left");
            top = node.getFloatValue("top");
            mirror = node.getBooleanValue("mirror");
            blendModeIndex = node.getIntValue("blendModeIndex");
        }

        @Override
        public void toJson(JsonWriter writer) throws IOException {
            JsonSerializeUtil.writeParameter(writer, "PARAMETER", "alpha");
            writer.value(alpha);
            if (path != null) {
                writer.name("path").value(path);
            }
            writer.name("rectLeft").value(stickerRect.left);
            writer.name("rectTop").value(stickerRect.top);
            writer.name("rectRight").value(stickerRect.right);
            writer.name("rectBottom").value(stickerRect.bottom);
            writer.name("viewWidth").value(viewWidth);
            writer.name("viewHeight").value(viewHeight);
            writer.name("bitmapWidth").value(bitmapWidth);
            writer.name("bitmapHeight").value(bitmapHeight);
            writer.name("rotation").value(rotation);
            writer.name("left").value(left);
            writer.name("top").value(top);
            writer.name("mirror").value(mirror);
            writer.name("blendModeIndex").value(blendModeIndex);
            writer.endObject();
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        Params p = (Params) param;
        if (p == null) {
            return bitmap;
        }
        Bitmap second = p.maskBitmap != null ? p.maskBitmap : (p.path != null ? BitmapFactory.decodeFile(p.path) : null);
        if (second == null) {
            return bitmap;
        }
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // As the editor shows it (DualExposureElement.drawElement): the last mode (MULTIPLY) fully opaque.
        int lastMode = app.editor.sticker.DualExposureElement.blendModes.length - 1;
        paint.setAlpha(p.blendModeIndex == lastMode ? 255 : p.alpha);
        paint.setXfermode(app.editor.sticker.DualExposureElement.blendModes[p.blendModeIndex]);
        Canvas canvas = new Canvas(out);
        Matrix placement = placement(p, second, out.getWidth(), out.getHeight());
        if (placement != null) {
            canvas.drawBitmap(second, placement, paint);
        } else {
            canvas.drawBitmap(second, null, new Rect(0, 0, out.getWidth(), out.getHeight()), paint);
        }
        return out;
    }

    /**
     * Where the second picture lies on a picture of width x height, as the editor showed it: the
     * picture fitted and centred in the viewWidth x viewHeight canvas (mirrored about its centre when
     * mirror is set), and the exposure turned by rotation about its centre. The exposure's box on the
     * canvas starts at (left, top); stickerRect's centre is half that box's size. The exposure is
     * scaled evenly from its bitmapWidth x bitmapHeight pixels, so that its turned outline fills the
     * box. Null when the panel measured no placement: the second picture then covers the picture.
     */
    static Matrix placement(Params p, Bitmap second, int width, int height) {
        if (p.viewWidth <= 0 || p.viewHeight <= 0 || p.bitmapWidth <= 0 || p.bitmapHeight <= 0
                || p.stickerRect.centerX() <= 0 || p.stickerRect.centerY() <= 0) {
            return null;
        }
        double radians = Math.toRadians(p.rotation);
        float cos = (float) Math.abs(Math.cos(radians));
        float sin = (float) Math.abs(Math.sin(radians));
        float halfWidth = p.stickerRect.centerX();
        float halfHeight = p.stickerRect.centerY();
        float size = 2f * halfWidth / (p.bitmapWidth * cos + p.bitmapHeight * sin);
        Matrix matrix = new Matrix();
        matrix.setScale(p.bitmapWidth / (float) second.getWidth(), p.bitmapHeight / (float) second.getHeight());
        matrix.postTranslate(-p.bitmapWidth / 2f, -p.bitmapHeight / 2f);
        matrix.postScale(size, size);
        matrix.postRotate(p.rotation);
        matrix.postTranslate(p.left + halfWidth, p.top + halfHeight);
        if (p.mirror) {
            matrix.postScale(-1f, 1f, p.viewWidth / 2f, p.viewHeight / 2f);
        }
        float fit = Math.min(p.viewWidth / (float) width, p.viewHeight / (float) height);
        matrix.postTranslate(-(p.viewWidth - width * fit) / 2f, -(p.viewHeight - height * fit) / 2f);
        matrix.postScale(1f / fit, 1f / fit);
        return matrix;
    }
}
