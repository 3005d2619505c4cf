// Stand-in for the video SDK's one-frame person segmentation job (not in the tree): takes the picture (or a
// video's first frame), runs it through the AI matting segmenter on a thread of its own, and hands the listener,
// on the Activity's UI thread, the picture with the mask as its alpha (null when no model could make one).
// One job runs at a time (ScaleUtil.initialized).
package com.lansosdk.box;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.nio.ByteBuffer;

final class SegmentTask {
    private final Activity context;
    private final String path;
    private OnSegmentBitmapListener listener;

    SegmentTask(Activity context, String path) {
        this.context = context;
        this.path = path;
    }

    void setListener(OnSegmentBitmapListener listener) {
        this.listener = listener;
    }

    /** Starts the job; false while another one runs. */
    boolean start() {
        if (!ScaleUtil.initialized.compareAndSet(false, true)) {
            return false;
        }
        new Thread(() -> {
            Bitmap result = null;
            try {
                result = segment();
            } catch (RuntimeException e) {
                LSOLog.e("segment bitmap error: " + path, e);
            } finally {
                ScaleUtil.initialized.set(false);
            }
            final Bitmap out = result;
            if (listener != null) {
                context.runOnUiThread(() -> listener.onSegmentBitmap(out));
            }
        }, "SegmentTask").start();
        return true;
    }

    private Bitmap segment() {
        Bitmap source = ScaleUtil.isImageFile(path) ? BitmapFactory.decodeFile(path) : ScaleUtil.extractFirstFrame(path);
        if (source == null) {
            return null;
        }
        AiMattingSegmenter segmenter = new AiMattingSegmenter();
        segmenter.initModel(false);
        int width = segmenter.getModelWidth();
        int height = segmenter.getModelHeight();
        Bitmap input = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer rgba = ByteBuffer.allocate(width * height * 4);
        input.copyPixelsToBuffer(rgba);
        byte[] mask = segmenter.segment(rgba.array());
        segmenter.release();
        if (mask == null || mask.length < width * height) {
            return null;
        }
        int step = mask.length / (width * height);
        int[] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = Color.argb(mask[i * step] & 0xff, Color.red(c), Color.green(c), Color.blue(c));
        }
        Bitmap masked = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(masked, source.getWidth(), source.getHeight(), true);
    }
}
