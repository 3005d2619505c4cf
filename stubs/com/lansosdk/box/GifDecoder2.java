// Stand-in for the video SDK's GIF frame decoder (not in the tree): draws the GIF's frame at a time with
// android.graphics.Movie into an RGBA buffer of the layer's size.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.nio.ByteBuffer;

public final class GifDecoder2 implements Runnable {
    private final String path;
    private final int width;
    private final int height;
    private Movie movie;
    private Bitmap frame;

    public GifDecoder2(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    /** Opens the GIF (once). */
    public synchronized void prepare() {
        if (movie == null) {
            movie = Movie.decodeFile(path);
            if (movie == null) LSOLog.e("gif decoder open error: " + path);
        }
    }

    @Override
    public void run() {
        prepare();
    }

    public long getDurationUs() {
        prepare();
        return movie == null ? 0L : movie.duration() * 1000L;
    }

    /** Draws the frame at ptsUs (looping over the GIF's length) into rgba; false when the GIF can't be read. */
    public synchronized boolean readFrame(byte[] rgba, long ptsUs) {
        prepare();
        if (movie == null || width <= 0 || height <= 0) return false;
        if (frame == null) frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int durationMs = Math.max(movie.duration(), 1);
        frame.eraseColor(0);
        Canvas canvas = new Canvas(frame);
        canvas.scale(width / (float) Math.max(movie.width(), 1), height / (float) Math.max(movie.height(), 1));
        movie.setTime((int) (Math.max(ptsUs, 0L) / 1000L % durationMs));
        movie.draw(canvas, 0, 0);
        frame.copyPixelsToBuffer(ByteBuffer.wrap(rgba, 0, Math.min(rgba.length, width * height * 4)));
        return true;
    }

    public synchronized void release() {
        movie = null;
        if (frame != null) {
            frame.recycle();
            frame = null;
        }
    }
}
