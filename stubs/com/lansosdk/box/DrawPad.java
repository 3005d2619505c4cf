// Stand-in for the video SDK's draw pad (its renderer is not in the tree): the pad's size and viewport, its layers in
// drawing order, its state (recording, paused), its work files and its listener; the runnables draw and encode.
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.filters.ShaderFilter;

import java.util.ArrayList;

public abstract class DrawPad {
    /** Whether a pad is recording now. */
    static volatile boolean working;

    /** What a pad reports: frame times drawn and encoded, completion and error codes. */
    public interface Listener {
        void onProgress(long ptsUs);

        void onFrameEncoded(long ptsUs);

        void onCompleted();

        void onError(int code);
    }

    protected final Context context;
    protected int padWidth;
    protected int padHeight;
    /** The area of the output drawn on: the whole pad, as it is encoded (taken when recording starts). */
    protected int viewportX;
    protected int viewportY;
    protected int viewportWidth;
    protected int viewportHeight;
    /** Whether the size is rounded to a multiple of 16, and whether the bit rate follows the size. */
    protected boolean alignSize = true;
    protected boolean autoBitrate;
    /** The layers in drawing order (last on top); used on the pad's thread. */
    protected final ArrayList<Layer> layers = new ArrayList<>();
    /** Work files deleted when the pad is done. */
    protected final ArrayList<String> tempFiles = new ArrayList<>();

    private final Object pauseLock = new Object();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean recording;
    private volatile boolean paused;
    private volatile boolean blocking;
    private volatile long frameTimeUs;
    private volatile Listener listener;

    protected DrawPad(Context context, int width, int height) {
        this.context = context;
        padWidth = width;
        padHeight = height;
        viewportWidth = width;
        viewportHeight = height;
    }

    public abstract boolean startDrawPad();

    public abstract void stopDrawPad();

    public abstract void releaseDrawPad();

    public abstract void release();

    /** Releases the layers' GL resources (on the pad's thread). */
    public abstract void releaseLayersGl();

    public abstract BitmapLayer addBitmapLayer(Bitmap bmp, ShaderFilter filter);

    public abstract CanvasLayer addCanvasLayer();

    public abstract DataLayer addDataLayer(int width, int height);

    public abstract void removeLayer(Layer layer);

    public abstract void removeAllLayer();

    public abstract void setUpdateMode(DrawPadUpdateMode mode, int fps);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Whether the listener is called on the pad's own thread (true) or on the main thread. */
    public void setBlockingMode(boolean blocking) {
        this.blocking = blocking;
    }

    protected void setRecording(boolean recording) {
        if (recording) {
            viewportX = 0;
            viewportY = 0;
            viewportWidth = alignSize ? ScaleUtil.alignTo16(padWidth) : padWidth;
            viewportHeight = alignSize ? ScaleUtil.alignTo16(padHeight) : padHeight;
        }
        this.recording = recording;
        working = recording;
    }

    /** Holds the pad: no frame is made until resumeDrawPad. */
    public void pauseDrawPad() {
        paused = true;
    }

    public void resumeDrawPad() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /** Not recording (yet or any more): frames wait. */
    public boolean isWaiting() {
        return !recording;
    }

    protected void waitIfPaused() {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** The time of the frame being made, in us. */
    public long getCurrentTimeUs() {
        return frameTimeUs;
    }

    protected void updateFrameTime(long ptsUs) {
        frameTimeUs = ptsUs;
    }

    protected void attachLayer(Layer layer) {
        if (!layers.contains(layer)) {
            layers.add(layer);
        }
        layer.onAdded();
    }

    protected void detachLayer(Layer layer) {
        if (layers.remove(layer)) {
            layer.onDetached();
        }
    }

    protected void clearLayers() {
        for (Layer layer : layers) {
            layer.releaseLayer();
        }
        layers.clear();
    }

    protected void moveToBack(Layer layer) {
        if (layers.remove(layer)) {
            layers.add(0, layer);
        }
    }

    protected void moveToFront(Layer layer) {
        if (layers.remove(layer)) {
            layers.add(layer);
        }
    }

    protected void applyReorder(LayerReorder reorder) {
        reorder.applyTo(layers);
    }

    protected void cleanupTempFiles() {
        for (String path : tempFiles) {
            if (path != null) {
                FileUtils.deleteFile(path);
            }
        }
        tempFiles.clear();
    }

    protected void notifyProgress(final long ptsUs) {
        deliver(l -> l.onProgress(ptsUs));
    }

    protected void notifyFrameEncoded(final long ptsUs) {
        deliver(l -> l.onFrameEncoded(ptsUs));
    }

    protected void notifyCompleted() {
        deliver(Listener::onCompleted);
    }

    protected void notifyError(final int code) {
        deliver(l -> l.onError(code));
    }

    private void deliver(final java.util.function.Consumer<Listener> call) {
        final Listener l = listener;
        if (l == null) {
            return;
        }
        if (blocking) {
            call.accept(l);
        } else {
            mainHandler.post(() -> call.accept(l));
        }
    }
}
