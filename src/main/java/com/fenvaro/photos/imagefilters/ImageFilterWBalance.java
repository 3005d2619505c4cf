/*
 * Corrects white balance by scaling red, green and blue so that a chosen colour becomes grey. The
 * colour can come from three sources: a picked screen point, mapped from the saved on-screen
 * bounds into bitmap coordinates; stored white RGB values; or, when neither is set, the average
 * colour of the image. apply chooses among these sources, nativeApplyFilterLoc turns a point or
 * the average into a colour, and nativeApplyFilterRGB applies the resulting gains to every pixel.
 * WBalanceParams uses -1 to mark the point and the colour as unset, and saves and restores all its
 * fields through JSON.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;

import filterparams.FilterParam;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import jsonutil.JsonSerializeUtil;

import java.io.IOException;

public class ImageFilterWBalance extends ImageFilter {

    public static class WBalanceFactory implements Factory {
        @Override
        public FilterParam create() {
            return new WBalanceParams();
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterWBalance.class;
        }

        @Override
        public int getTitleRes() {
            return 0;
        }

        @Override
        public String getName() {
            return "WBALANCE";
        }

        @Override
        public int getIconRes() {
            return 0;
        }
    }

    /**
     * white balance params.
     * saved (locX, locY) and bounds on screen.
     */
    public static class WBalanceParams extends FilterParam {
        /**
         * (-1, -1) means no point has been picked; otherwise this is a position measured in the
         * bounds' coordinates.
         */
        public float locX,locY;
        /**
         * -1 means no white colour is stored.
         */
        public int whiteR, whiteG, whiteB;
        /**
         * The on-screen rectangle in which locX and locY were picked; apply maps from it onto the
         * bitmap.
         */
        public RectF bounds = new RectF();
        public WBalanceParams(WBalanceParams other) {
            super(other);
            locX = -1;
            locY = -1;
            whiteR = -1;
            whiteG = -1;
            whiteB = -1;
            // Copies the values into this object's own RectF, so the two params do not share
            // bounds.
            bounds.set(other.bounds);
            locX = other.locX;
            locY = other.locY;
            whiteR = other.whiteR;
            whiteG = other.whiteG;
            whiteB =  other.whiteB;
        }
        public WBalanceParams() {
            super("WBALANCE");
            locX = -1;
            locY = -1;
            whiteR = -1;
            whiteG = -1;
            whiteB = -1;
        }

        @Override
        public void fromJson(JSONObject node) {
            // These keys match toJson. Bounds are read only when the array holds exactly four
            // values; otherwise the existing bounds stay.
            locX = node.getFloatValue("locX");
            locY = node.getFloatValue("locY");
            whiteR = node.getIntValue("wr");
            whiteG = node.getIntValue("wg");
            whiteB = node.getIntValue("wb");

            final JSONArray jsonArray = node.getJSONArray("Bounds");
            if (jsonArray != null && jsonArray.size() == 4) {
                float left = jsonArray.getFloatValue(0);
                float top = jsonArray.getFloatValue(1);
                float right = jsonArray.getFloatValue(2);
                float bottom = jsonArray.getFloatValue(3);
                bounds.set(left, top, right, bottom);
            }
        }

        @Override
        public void toJson(JsonWriter writer) throws IOException {
            JsonSerializeUtil.writeParameter(writer, "PARAMETER", "locX");
            writer.value(locX);
            writer.name("locY");
            writer.value(locY);
            writer.name("wr");
            writer.value(whiteR);
            writer.name("wg");
            writer.value(whiteG);
            writer.name("wb");
            writer.value(whiteB);
            writer.name("Bounds");
            writer.beginArray();
            writer.value(bounds.left);
            writer.value(bounds.top);
            writer.value(bounds.right);
            writer.value(bounds.bottom);
            writer.endArray();

            writer.endObject();
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        WBalanceParams paramValue = (WBalanceParams) param;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A picked point wins. With no point and no stored colour, fx and fy stay at -1 and
        // nativeApplyFilterLoc falls back to the image average. Only a stored colour with no point
        // takes the else branch.
        if(paramValue.locX >-1 || paramValue.whiteR == -1) {
            float fx = paramValue.locX;
            float fy = paramValue.locY;
            if (paramValue.locX >-1) {
                // Map the picked point from the saved bounds into bitmap coordinates
                RectF src = new RectF(0, 0, w, h);
                RectF dst = paramValue.bounds;
                // Example: for a 2000x1000 bitmap and bounds (0, 0, 1000, 500), the scale is 2.
                // The bounds' centre (500, 250) maps to (1000, 500), and the corner (0, 0) stays
                // at (0, 0).
                float scale = Math.max(src.width() / dst.width(), src.height() / dst.height());
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale, dst.centerX(), dst.centerY());
                // Scaling happens around the bounds' centre first; the translation then moves that
                // centre onto the bitmap's centre.
                matrix.postTranslate(src.centerX() - dst.centerX(), src.centerY() - dst.centerY());

                float[] pt = new float[2];
                matrix.mapPoints(pt, new float[]{fx, fy});
                fx = pt[0];
                fy = pt[1];

                // Keeps the point within the bitmap, and holds y at least 10 pixels below the top.
                if (fx > src.right) {
                    fx = src.right;
                }
                if (fx < src.left) {
                    fx = src.left;
                }
                if (fy > src.bottom) {
                    fy = src.bottom;
                }
                if (fy < (src.top + 10)) {
                    fy = src.top + 10;
                }
            }
            // Truncates to whole pixels. An x equal to w is brought back to w - 1 by
            // nativeApplyFilterLoc.
            nativeApplyFilterLoc(bitmap, w, h, (int)fx, (int)fy);
        } else {
            nativeApplyFilterRGB(bitmap, w, h, paramValue.whiteR, paramValue.whiteG, paramValue.whiteB);
        }
        return bitmap;
    }

    /**
     * White balance from the pixel at (x, y), which is taken to be neutral. (-1, -1) picks no point:
     * the average colour of the whole image is taken as neutral (grey world).
     */
    public void nativeApplyFilterLoc(Bitmap bitmap, int w, int h, int x, int y) {
        if (x < 0 || y < 0) {
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // Long sums leave room for 255 per channel times the pixel count.
            long sr = 0, sg = 0, sb = 0;
            for (int c : pixels) {
                sr += (c >> 16) & 0xFF;
                sg += (c >> 8) & 0xFF;
                sb += c & 0xFF;
            }
            // Keeps an empty bitmap from dividing by zero.
            int n = Math.max(1, pixels.length);
            nativeApplyFilterRGB(bitmap, w, h, (int) (sr / n), (int) (sg / n), (int) (sb / n));
            return;
        }
        // Coordinates past the right or bottom edge are pulled back to the last column or row.
        int c = bitmap.getPixel(Math.min(x, w - 1), Math.min(y, h - 1));
        nativeApplyFilterRGB(bitmap, w, h, (c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF);
    }

    /** Scales the channels so that the colour (wr, wg, wb) turns grey of the same brightness. */
    public void nativeApplyFilterRGB(Bitmap bitmap, int w, int h, int wr, int wg, int wb) {
        // For a white of (200, 100, 100), grey is 133.3 and the gains are 0.67, 1.33 and 1.33,
        // which turns that colour into (133, 133, 133).
        float grey = (wr + wg + wb) / 3f;
        // Max(1, …) keeps a zero channel from dividing by zero; such a channel gets a gain equal
        // to grey.
        float gr = grey / Math.max(1, wr), gg = grey / Math.max(1, wg), gb = grey / Math.max(1, wb);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xFF000000)
                    | scale((c >> 16) & 0xFF, gr) << 16
                    | scale((c >> 8) & 0xFF, gg) << 8
                    | scale(c & 0xFF, gb);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static int scale(int channel, float gain) {
        float v = channel * gain;
        // Neither the channel nor the gain is ever negative, so only the top needs a bound.
        return v > 255 ? 255 : Math.round(v);
    }
}
