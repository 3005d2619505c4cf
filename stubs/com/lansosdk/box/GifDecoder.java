// Stand-in for the video SDK's native GIF decoder (not in the tree): steps through a GIF with android.graphics.Movie
// every 40 ms and hands each frame out as ARGB pixels; as an object (a GIF layer's decoder), it reads the frame at a
// time into RGBA.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class GifDecoder {
    private static final int FRAME_STEP_MS = 40;

    private static final class State {
        Movie movie;
        int positionMs;
        boolean ended;
    }

    private static final Map<Long, State> DECODERS = new HashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    /** A GIF read a frame at a time, by time, into RGBA of the given size (GifDecoder2's work). */
    private final GifDecoder2 frames;

    private GifDecoder() {
        frames = null;
    }

    /** frameIntervalUs: the caller's frame step; frames are read by time, so any time can be asked for. */
    public GifDecoder(String path, float width, float height, long frameIntervalUs) {
        frames = new GifDecoder2(path, (int) width, (int) height);
    }

    /** Opens the GIF. */
    public void start() {
        frames.prepare();
    }

    public boolean hasDuration() {
        return frames.getDurationUs() > 0;
    }

    public long getDurationUs() {
        return frames.getDurationUs();
    }

    /** The frame at timeUs into rgba; false when the GIF can't be read. */
    public boolean readFrame(byte[] rgba, long timeUs) {
        return frames.readFrame(rgba, timeUs);
    }

    public void release() {
        frames.release();
    }

    /** Opens the GIF; 0 when it can't be read. */
    public static long decoderInit(String path) {
        Movie movie = Movie.decodeFile(path);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            LSOLog.e("gif decoder init error: " + path);
            return 0L;
        }
        State state = new State();
        state.movie = movie;
        long handle = NEXT_HANDLE.getAndIncrement();
        synchronized (DECODERS) {
            DECODERS.put(handle, state);
        }
        return handle;
    }

    /**
     * Draws the next frame (or the one at seekUs when it is not negative) into pixels, scaled to fit the buffer
     * when it holds another size; returns its time in us, or -1 at the end or on an unknown handle.
     */
    public static long decoderFrame(long handle, long seekUs, int[] pixels) {
        State state = get(handle);
        if (state == null || state.ended) {
            return -1L;
        }
        int timeMs = seekUs >= 0 ? (int) (seekUs / 1000) : state.positionMs;
        int durationMs = Math.max(state.movie.duration(), 1);
        if (timeMs >= durationMs) {
            state.ended = true;
            return -1L;
        }
        int width = state.movie.width();
        int height = state.movie.height();
        float scale = 1f;
        if (width * height != pixels.length) {
            scale = (float) Math.sqrt(pixels.length / (double) (width * height));
        }
        int outWidth = Math.max(1, (int) (width * scale));
        int outHeight = Math.max(1, Math.min((int) (height * scale), pixels.length / outWidth));
        Bitmap frame = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.scale(scale, scale);
        state.movie.setTime(timeMs);
        state.movie.draw(canvas, 0, 0);
        frame.getPixels(pixels, 0, outWidth, 0, 0, outWidth, outHeight);
        frame.recycle();
        state.positionMs = timeMs + FRAME_STEP_MS;
        if (state.positionMs >= durationMs) {
            state.ended = true;
        }
        return timeMs * 1000L;
    }

    public static boolean decoderIsEnd(long handle) {
        State state = get(handle);
        return state == null || state.ended;
    }

    public static void decoderRelease(long handle) {
        synchronized (DECODERS) {
            DECODERS.remove(handle);
        }
    }

    private static State get(long handle) {
        synchronized (DECODERS) {
            return DECODERS.get(handle);
        }
    }
}
