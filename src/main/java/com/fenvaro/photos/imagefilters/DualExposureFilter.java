package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
 * the picked image at path) over the bitmap with the chosen alpha (0..255).
 */
public class DualExposureFilter extends ImageFilter {

    public static class Params extends FilterParam {
        public String path;
        public int alpha = 255;
        public Bitmap maskBitmap;
        public int maskState;
        /** The exposure's placement, as the panel measures it when it is applied: its box in the picture's pixels, the canvas and picture sizes, its rotation (degrees) and top-left on the canvas, and the picture's mirror, zoom, move, stretch and drag state. */
        public final RectF stickerRect = new RectF();
        public int viewWidth, viewHeight, bitmapWidth, bitmapHeight;
        public float rotation, left, top;
        public boolean mirror;
        public float scale, translateX, translateY;
        public int transformX, transformY, imageState;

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
        }

        @Override
        public void fromJson(JSONObject node) {
            path = node.getString("path");
            alpha = node.getIntValue("alpha");
        }

        @Override
        public void toJson(JsonWriter writer) throws IOException {
            JsonSerializeUtil.writeParameter(writer, "PARAMETER", "alpha");
            writer.value(alpha);
            if (path != null) {
                writer.name("path").value(path);
            }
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
        paint.setAlpha(p.alpha);
        new Canvas(out).drawBitmap(second, null, new Rect(0, 0, out.getWidth(), out.getHeight()), paint);
        return out;
    }
}
