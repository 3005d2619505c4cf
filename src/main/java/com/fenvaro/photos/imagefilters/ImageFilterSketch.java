/*
 * Turns a photo into a pencil sketch laid over paper and texture images from the app's resources.
 * apply decodes and scales those images, and on the first call it runs face detection; a detected
 * face later widens the stroke blur. nativeApplyFilter then builds the strokes by colour-dodging
 * the grey image with its box-blurred negative. The needsRender flag gates the work: apply clears
 * it on entry and nativeApplyFilter sets it back. As a result, a call on which paper or texture is
 * missing leaves every later call returning its bitmap unchanged. Params restored from JSON carry
 * the face count, skip detection, and reload the images on every call.
 */
package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.FaceDetector;
import android.util.JsonWriter;
import android.util.Log;

import filterparams.FilterParam;
import com.alibaba.fastjson.JSONObject;
import jsonutil.JsonSerializeUtil;

import java.io.IOException;

import videoeditor.trimmer.videoeffects.glitch.R;

public class ImageFilterSketch extends ImageFilter {
    /**
     * Set by the first apply. Once it is true, the images are reloaded only for params restored
     * from JSON.
     */
    public boolean initialized = false;
    public static class SketchParams extends FilterParam {
        public SketchParams() {
            super("SKETCH");
        }

        public SketchParams(float sketchValue, boolean showColor, int faceSize) {
            super("SKETCH");
            this.sketchValue = sketchValue;
            this.showColor = showColor;
            this.faceSize = faceSize;
        }
        public float sketchValue = 1.0f;
        public boolean showColor = true;
        public int faceSize ;
        /**
         * Set only by fromJson. apply then uses the stored faceSize and reinitialises on every
         * call.
         */
        public boolean loaded =false;

        @Override
        public void fromJson(JSONObject node) {
            loaded=true;
            // These keys must match the ones written by toJson.
            sketchValue = node.getFloat("sketchValue");
            showColor = node.getBooleanValue("isShowColor");
            faceSize = node.getIntValue("faceSize");
        }

        @Override
        public void toJson(JsonWriter writer) throws IOException {
            JsonSerializeUtil.writeParameter(writer, "PARAMETER", "sketchValue");
            writer.value(sketchValue);
            writer.name("isShowColor");
            writer.value(showColor);
            writer.name("faceSize");
            writer.value(faceSize);
            writer.endObject();
        }


    }

    public static class SketchFactory implements Factory {
        @Override
        public FilterParam create() {
            // A sketch value of 0 gives a stroke exponent of 1 in apply. The default also uses
            // grey mode and a face count of 0.
            return new SketchParams(0,false,0);
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterSketch.class;
        }

        @Override
        public int getTitleRes() {
            return R.string.pref_camera_coloreffect_entry_sketch;
        }

        @Override
        public String getName() {
            return "SKETCH";
        }

        @Override
        public int getIconRes() {
            return R.mipmap.editor_art_original;
        }
    }

    public Context context;
    public Bitmap texture;
    /**
     * 1 lets the next apply render; 0 makes apply return the bitmap untouched.
     */
    public int needsRender;
    public Bitmap paper;
    public int faceCount;
    public FaceDetector faceDetector;

    public ImageFilterSketch(Context context) {
        initialized = false;
        this.context = context;
        needsRender = 1;
    }


    @Override
    public Bitmap apply(Bitmap bitmap, FilterParam param) {
        SketchParams paramValue = (SketchParams) param;
        if (paramValue != null) {
            // A null context, or a cleared flag, returns the input as it is.
            if (needsRender == 0 || context == null) {
                return bitmap;
            }

            needsRender = 0;
            // A value of 0 gives 1.0, and 40 gives 2.0. nativeApplyFilter uses this as the stroke
            // exponent.
            float sketchLevel = paramValue.sketchValue / 40f + 1.0f;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            faceCount = paramValue.faceSize;
            if (!initialized || paramValue.loaded ) {
                initialized = true;
                // Faces are detected only once; restored params carry the stored face count
                if (faceDetector == null && !paramValue.loaded ) {
                    // The detector is sized to this first bitmap and finds at most one face.
                    // FaceDetector needs an RGB_565 bitmap, which is why the copy is made.
                    faceDetector = new FaceDetector(w, h, 1);
                    FaceDetector.Face[] faces = new FaceDetector.Face[1];
                    Bitmap src = bitmap.copy(Bitmap.Config.RGB_565, true);
                    faceCount = faceDetector.findFaces(src, faces);
                    // Written back into the params so that saving them keeps the face count.
                    paramValue.faceSize = faceCount;
                }
                if (faceCount != 0) {
                    texture = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sketch_texture);
                } else {
                    texture = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sketch_texture);
                }
                if (texture != null) {
                    int w1 = texture.getWidth();
                    int h1 = texture.getHeight();
                    Matrix matrix = new Matrix();
                    // Stretches the texture to the bitmap's size. The paper is cut from its
                    // top-left w1 x h1 area and scaled with the same matrix, so it must be at
                    // least as large as the texture.
                    matrix.postScale(w * 1.0f / w1, h * 1.0f / h1);
                    texture = Bitmap.createBitmap(texture, 0, 0, w1, h1, matrix, false);

                    paper = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sketch_paper);
                    if (paper != null) {
                        paper = Bitmap.createBitmap(paper, 0, 0, w1, h1, matrix, false);
                    }
                }
            }

            long start = System.currentTimeMillis();
            if (paper != null && texture != null) {
                if (!bitmap.isMutable()) {
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                // Runs only when both images are present. The returned 1 sets needsRender again.
                needsRender = nativeApplyFilter(bitmap, paper, texture, bitmap.getWidth(), bitmap.getHeight(), sketchLevel, paramValue.showColor, faceCount != 0);
            }
            Log.e("ImageFilterSketch", "apply =" + (System.currentTimeMillis() - start) + " w=" + w + " h=" + h+" hasFace="+faceCount);
        }
        return bitmap;
    }

    /**
     * Pencil sketch: the grey image colour-dodged with its blurred negative gives the strokes, which
     * are darkened by overlayLevel and laid on the paper and texture (multiplied). In colour mode the
     * strokes tint the original colours instead of grey. A face in the picture softens the strokes
     * (a wider blur). Returns 1, so the next apply renders again.
     */
    public int nativeApplyFilter(Bitmap bitmap, Bitmap paper, Bitmap texture, int w, int h, float overlayLevel, boolean colorMode, boolean hasFace) {
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] paperPx = samePixels(paper, w, h);
        int[] texturePx = samePixels(texture, w, h);
        float[] grey = new float[w * h];
        float[] negative = new float[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            grey[i] = 0.299f * ((c >> 16) & 0xFF) + 0.587f * ((c >> 8) & 0xFF) + 0.114f * (c & 0xFF);
            negative[i] = 255f - grey[i];
        }
        // A face gives a wider blur. For a 1200x800 image, the radius is 800/60 = 13 with a face
        // and 800/100 = 8 without; tiny images still get a radius of 1.
        int radius = Math.max(1, Math.min(w, h) / (hasFace ? 60 : 100));
        float[] blurred = blur(negative, w, h, radius);
        for (int i = 0; i < pixels.length; i++) {
            // In a flat area the blurred negative equals 255 - grey, so the dodge is 255 (white
            // paper); only edges, where the blur differs, come out darker. A blurred value of 255
            // is caught first so the division never uses zero.
            float dodge = blurred[i] >= 255f ? 255f : Math.min(255f, grey[i] * 255f / (255f - blurred[i]));
            // Raises the dodge to the power overlayLevel, held at 0.1 or more. For example, a
            // dodge of 200 at level 2 gives 0.784^2, about 0.615, which means darker strokes.
            float stroke = (float) Math.pow(dodge / 255f, Math.max(0.1f, overlayLevel));
            // Paper and texture luma, each in 0..1, multiply the stroke, so their dark grain shows
            // through.
            float base = stroke * lum(paperPx, i) * lum(texturePx, i);
            int c = pixels[i];
            int r, g, b;
            if (colorMode) {
                r = clamp(((c >> 16) & 0xFF) * base);
                g = clamp(((c >> 8) & 0xFF) * base);
                b = clamp((c & 0xFF) * base);
            } else {
                r = g = b = clamp(255f * base);
            }
            pixels[i] = (c & 0xFF000000) | r << 16 | g << 8 | b;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return 1;
    }

    private static int[] samePixels(Bitmap src, int w, int h) {
        // Scaling with a matrix in apply can round the size, so the pixels are always read at
        // exactly w x h.
        Bitmap sized = src.getWidth() == w && src.getHeight() == h ? src : Bitmap.createScaledBitmap(src, w, h, true);
        int[] px = new int[w * h];
        sized.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    private static float lum(int[] px, int i) {
        int c = px[i];
        return (0.299f * ((c >> 16) & 0xFF) + 0.587f * ((c >> 8) & 0xFF) + 0.114f * (c & 0xFF)) / 255f;
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : (v > 255 ? 255 : Math.round(v));
    }

    /** A box blur of the given radius, rows then columns. */
    private static float[] blur(float[] src, int w, int h, int r) {
        // Each pass costs w*h*(2r+1) additions, so the time grows with the radius.
        float[] tmp = new float[w * h];
        float[] dst = new float[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float s = 0;
                int n = 0;
                // n counts only the samples inside the image, so border pixels average over fewer
                // values.
                for (int k = Math.max(0, x - r); k <= Math.min(w - 1, x + r); k++, n++) {
                    s += src[y * w + k];
                }
                tmp[y * w + x] = s / n;
            }
        }
        // The vertical pass reads the horizontal result in tmp, which together gives a square
        // window.
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                float s = 0;
                int n = 0;
                for (int k = Math.max(0, y - r); k <= Math.min(h - 1, y + r); k++, n++) {
                    s += tmp[k * w + x];
                }
                dst[y * w + x] = s / n;
            }
        }
        return dst;
    }
}
