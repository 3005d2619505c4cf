// Stand-in for the video SDK's frame writer (not in the tree): keeps the last RGBA frame (or bitmap) that it is
// handed, with its time, and gives it back as a Bitmap until it is finished or cancelled.
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public final class FrameWriter {
    private final int width;
    private final int height;
    private final int frameSize;
    private byte[] lastFrame;
    private Bitmap lastBitmap;
    private long lastPtsUs = -1;
    private boolean running;
    private boolean cancelled;

    public FrameWriter(int width, int height, int frameSize) {
        this.width = width;
        this.height = height;
        this.frameSize = frameSize;
    }

    public synchronized void start() {
        running = true;
        cancelled = false;
    }

    /** One RGBA frame of frameSize bytes (rows of frameSize / height bytes). */
    public synchronized void pushFrame(byte[] rgba, long ptsUs) {
        if (!running || rgba == null) return;
        if (lastFrame == null) lastFrame = new byte[frameSize];
        System.arraycopy(rgba, 0, lastFrame, 0, Math.min(frameSize, rgba.length));
        lastBitmap = null;
        lastPtsUs = ptsUs;
    }

    public synchronized boolean pushBitmap(Bitmap bitmap, long ptsUs) {
        if (!running || bitmap == null) return false;
        lastBitmap = bitmap;
        lastFrame = null;
        lastPtsUs = ptsUs;
        return true;
    }

    public synchronized Bitmap getBitmap() {
        if (cancelled) return null;
        if (lastBitmap != null) return lastBitmap;
        if (lastFrame == null) return null;
        int stride = frameSize / height;
        Bitmap bitmap = Bitmap.createBitmap(stride / 4, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(lastFrame));
        return stride / 4 == width ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, width, height);
    }

    public synchronized long getLastPtsUs() {
        return lastPtsUs;
    }

    public synchronized void finish() {
        running = false;
    }

    public synchronized void cancel() {
        running = false;
        cancelled = true;
        lastFrame = null;
        lastBitmap = null;
    }
}
