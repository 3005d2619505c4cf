// Stand-in for the video SDK's AE composition renderer (a GL renderer, not in the tree): keeps the composition's
// layers (video, AE animation, MV, pictures), its size and length, and the camera frames fed in place of the
// video layer; it draws nothing.
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import ae.calvolor.CompositionHolder;

public final class AeRenderer {
    private AEVideoLayer videoLayer;
    private AEJsonLayer jsonLayer;
    private final List<AEMVLayer> mvLayers = new ArrayList<>();
    private final List<BitmapLayer> bitmapLayers = new ArrayList<>();
    private boolean released;
    private boolean started;
    private boolean framesFed;
    private byte[] fedFrame;
    private long fedTimeUs = -1;

    public boolean isReleased() {
        return released;
    }

    /** Has a layer to render. */
    public boolean isInitialized() {
        return !released && (videoLayer != null || jsonLayer != null || !mvLayers.isEmpty());
    }

    public int getWidth() {
        if (videoLayer != null) return videoLayer.mediaInfo.getWidth();
        if (jsonLayer != null && jsonLayer.holder.composition.getComposition() != null) {
            return jsonLayer.holder.composition.getComposition().getBounds().width();
        }
        return mvLayers.isEmpty() ? 0 : mvLayers.get(0).asset.width;
    }

    public int getHeight() {
        if (videoLayer != null) return videoLayer.mediaInfo.getHeight();
        if (jsonLayer != null && jsonLayer.holder.composition.getComposition() != null) {
            return jsonLayer.holder.composition.getComposition().getBounds().height();
        }
        return mvLayers.isEmpty() ? 0 : mvLayers.get(0).asset.height;
    }

    /** The longest layer's length. */
    public long getDurationUs() {
        long duration = videoLayer != null ? videoLayer.mediaInfo.getDurationUs() : 0L;
        if (jsonLayer != null) duration = Math.max(duration, jsonLayer.getDurationUs());
        for (AEMVLayer mv : mvLayers) duration = Math.max(duration, mv.asset.getDurationUs());
        return duration;
    }

    public AEVideoLayer addVideoLayer(String path) {
        VideoMediaInfo info = new VideoMediaInfo(path);
        if (released || !info.prepare() || !info.hasVideo()) return null;
        videoLayer = new AEVideoLayer(info);
        return videoLayer;
    }

    public AEJsonLayer addJsonLayer(CompositionHolder holder) {
        if (released || holder == null || holder.composition == null) return null;
        jsonLayer = new AEJsonLayer(holder);
        return jsonLayer;
    }

    public AEMVLayer addMvLayer(String maskPath, String colorPath) {
        if (released) return null;
        try {
            AEMVLayer layer = new AEMVLayer(new MVAsset(colorPath, maskPath));
            mvLayers.add(layer);
            return layer;
        } catch (Exception e) {
            LSOLog.e("AE renderer MV layer error: " + colorPath, e);
            return null;
        }
    }

    public BitmapLayer addBitmap(Bitmap bitmap) {
        if (released || bitmap == null) return null;
        BitmapLayer layer = new BitmapLayer(new AssetSource(bitmap));
        bitmapLayers.add(layer);
        return layer;
    }

    /** A picture layer of the list's first picture (the stand-in shows no picture sequence). */
    public BitmapLayer addBitmapList(List<Bitmap> bitmaps, long startTimeUs, boolean loop) {
        if (bitmaps.isEmpty()) return null;
        BitmapLayer layer = addBitmap(bitmaps.get(0));
        if (layer != null) layer.setStartTimeOfComp(startTimeUs);
        return layer;
    }

    public BitmapLayer addLogo(Bitmap bitmap, LSOLayerPosition position) {
        BitmapLayer layer = addBitmap(bitmap);
        if (layer != null) layer.setPosition(position);
        return layer;
    }

    /** noVideoLayer: camera frames are fed (feedFrame) in place of the first layer. */
    public void configure(boolean noVideoLayer) {
        framesFed = noVideoLayer;
    }

    public void start() {
        started = !released;
    }

    /** Takes an NV21 camera frame for timeUs; false unless started and fed by frames. */
    public synchronized boolean feedFrame(byte[] nv21, long timeUs) {
        if (!started || !framesFed || nv21 == null) return false;
        if (fedFrame == null || fedFrame.length != nv21.length) fedFrame = new byte[nv21.length];
        System.arraycopy(nv21, 0, fedFrame, 0, nv21.length);
        fedTimeUs = timeUs;
        return true;
    }

    public synchronized void release() {
        released = true;
        started = false;
        for (BitmapLayer layer : bitmapLayers) layer.release();
        bitmapLayers.clear();
        for (AEMVLayer mv : mvLayers) mv.asset.release();
        mvLayers.clear();
        videoLayer = null;
        jsonLayer = null;
        fedFrame = null;
    }
}
