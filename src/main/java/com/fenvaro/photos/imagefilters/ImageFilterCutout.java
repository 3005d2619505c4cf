package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.editor.cutout.CutoutOperation;
import filterparams.FilterParam;
import jsonutil.JsonSerializeUtil;

/**
 * The in-editor cut-out: keeps the picture where the cut-out view's strokes selected it and makes
 * the rest transparent. The mask (CutoutView2.renderMaskBitmap) is the picture with the selected
 * areas cleared; the colour bitmap (renderColorBitmap) is clear where the rubber took a selection
 * back. The result is also kept in the params (bitmap) for the cut-out view.
 */
public class ImageFilterCutout extends ImageFilter {

    public static class Params extends FilterParam {
        /** Whether a selection was made. */
        public boolean hasCutout;
        /** 0 preview, 1 confirmed. */
        public int mode;
        public final List<CutoutOperation> operations = new ArrayList<>();
        /** The selection's mask (its alpha) and its coloured overlay, from the cut-out view. */
        public Bitmap maskBitmap;
        public Bitmap colorBitmap;
        /** The last cut-out result. */
        public Bitmap bitmap;

        public Params() {
            super("CUTOUT");
        }

        @Override
        public void fromJson(JSONObject node) {
            hasCutout = node.getBooleanValue("hasCutout");
            mode = node.getIntValue("mode");
            maskBitmap = JsonSerializeUtil.readBitmap(node, "mask");
            colorBitmap = JsonSerializeUtil.readBitmap(node, "color");
        }

        @Override
        public void toJson(JsonWriter writer) throws IOException {
            JsonSerializeUtil.writeParameter(writer, "PARAMETER", "hasCutout");
            writer.value(hasCutout);
            writer.name("mode").value(mode);
            JsonSerializeUtil.writeBitmap(writer, "mask", maskBitmap);
            JsonSerializeUtil.writeBitmap(writer, "color", colorBitmap);
            writer.endObject();
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        Params p = (Params) param;
        if (p == null || !p.hasCutout || p.maskBitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap out = bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888
                ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int[] px = new int[w * h];
        int[] mask = new int[w * h];
        int[] kept = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);
        Bitmap.createScaledBitmap(p.maskBitmap, w, h, true).getPixels(mask, 0, w, 0, 0, w, h);
        if (p.colorBitmap != null) {
            Bitmap.createScaledBitmap(p.colorBitmap, w, h, true).getPixels(kept, 0, w, 0, 0, w, h);
        } else {
            java.util.Arrays.fill(kept, 0xFF000000);
        }
        for (int i = 0; i < px.length; i++) {
            int keep = (255 - (mask[i] >>> 24)) * (kept[i] >>> 24) / 255;
            int alpha = ((px[i] >>> 24) * keep) / 255;
            px[i] = alpha == 0 ? 0 : (alpha << 24) | (px[i] & 0xFFFFFF);
        }
        // A decoded JPEG is marked opaque: unmarked, its cleared pixels would be drawn opaque.
        out.setHasAlpha(true);
        out.setPixels(px, 0, w, 0, 0, w, h);
        p.bitmap = out;
        return out;
    }
}
