// Stand-in for the video SDK's layer list of the camera engine (its compositor is not in the tree): the layers
// drawn in order, with additions and removals queued from other threads and applied on the render thread.
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

public final class LayerList {
    private final List<LSOCamLayer> layers = new ArrayList<>();
    private final List<LSOCamLayer> pendingAdd = new ArrayList<>();
    private final List<LSOCamLayer> pendingRemove = new ArrayList<>();
    private long maxDurationUs = Long.MAX_VALUE;

    public synchronized List<LSOCamLayer> getLayers() {
        return layers;
    }

    public synchronized List<LSOCamLayer> getPendingLayers() {
        return pendingAdd;
    }

    /** Adds at once (render thread). */
    public synchronized void addLayer(LSOCamLayer layer) {
        if (layer != null && !layers.contains(layer)) {
            layers.add(layer);
            if (layer instanceof Layer) ((Layer) layer).onAdded();
        }
    }

    public synchronized void addPendingLayer(LSOCamLayer layer) {
        if (layer != null) pendingAdd.add(layer);
    }

    /** Adds the queued layers; true when there were any. */
    public synchronized boolean addPendingLayers() {
        if (pendingAdd.isEmpty()) return false;
        for (LSOCamLayer layer : new ArrayList<>(pendingAdd)) addLayer(layer);
        pendingAdd.clear();
        return true;
    }

    /** Queues the layer's removal. */
    public synchronized void removeLayer(LSOCamLayer layer) {
        if (layer != null) {
            layer.removeFromComp();
            pendingRemove.add(layer);
        }
    }

    public synchronized void removeAll() {
        for (LSOCamLayer layer : layers) removeLayer(layer);
        pendingAdd.clear();
    }

    /** Removes and releases the queued layers (render thread); true when there were any. */
    public synchronized boolean removePendingLayers() {
        if (pendingRemove.isEmpty()) return false;
        for (LSOCamLayer layer : pendingRemove) {
            if (layers.remove(layer)) layer.release();
        }
        pendingRemove.clear();
        return true;
    }

    public synchronized boolean contains(LSOCamLayer layer) {
        return layers.contains(layer) || pendingAdd.contains(layer);
    }

    /** Drops the layers that were taken out of the composition elsewhere. */
    public synchronized void updateLayers() {
        for (LSOCamLayer layer : layers) {
            if (layer.isRemovedFromComp() && !pendingRemove.contains(layer)) pendingRemove.add(layer);
        }
    }

    public synchronized void setMaxDuration(long durationUs) {
        maxDurationUs = durationUs;
    }

    public synchronized void updateTime(long timeUs) {
        for (LSOCamLayer layer : layers) layer.setPlaybackTimeUs(Math.min(timeUs, maxDurationUs));
    }

    /** Starts the layers that aren't yet (render thread). */
    public synchronized void prepareDraw() {
        for (LSOCamLayer layer : layers) {
            if (!layer.isInit()) layer.start();
        }
    }

    public synchronized void draw() {
        for (LSOCamLayer layer : layers) {
            if (layer.isInit() && layer.getVisibility() == android.view.View.VISIBLE) layer.drawFBO();
        }
    }

    public void drawToTarget() {
        draw();
    }

    public synchronized void setPaused(boolean paused) {
        for (LSOCamLayer layer : layers) {
            if (paused) layer.onPause();
            else layer.onResume();
        }
    }

    /** Moves the layer to the index (clamped). */
    public synchronized void setLayerPosition(LayerPosition position) {
        if (position.layer != null && layers.remove(position.layer)) {
            layers.add(Math.max(0, Math.min(position.index, layers.size())), position.layer);
        }
    }

    /** The top layer that takes touches and holds the point (view pixels), or null. */
    public synchronized LSOCamLayer getTouchLayer(float x, float y) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            LSOCamLayer layer = layers.get(i);
            LSORect rect = layer.getCurrentRectInView();
            if (layer.getTouchEnable() && rect != null && x >= rect.x && x <= rect.x + rect.width
                    && y >= rect.y && y <= rect.y + rect.height) {
                return layer;
            }
        }
        return null;
    }

    public synchronized void releaseAll() {
        for (LSOCamLayer layer : layers) layer.release();
        for (LSOCamLayer layer : pendingAdd) layer.release();
        layers.clear();
        pendingAdd.clear();
        pendingRemove.clear();
    }

    public void release() {
        releaseAll();
    }

    // ---- the same calls under the names that the live camera runnable uses ----

    public List<LSOCamLayer> getCacheLayers() {
        return getPendingLayers();
    }

    public void postAddLayer(LSOCamLayer layer) {
        addPendingLayer(layer);
    }

    public void postRemoveLayer(LSOCamLayer layer) {
        removeLayer(layer);
    }

    public boolean processQueues() {
        return removePendingLayers();
    }

    public boolean queuesChanged() {
        return addPendingLayers();
    }

    public boolean containsLayer(LSOCamLayer layer) {
        return contains(layer);
    }

    public LSOCamLayer findLayerAt(float x, float y) {
        return getTouchLayer(x, y);
    }

    public void setFrameTime(long timeUs) {
        updateTime(timeUs);
    }

    public void setTimestampLimit(long durationUs) {
        setMaxDuration(durationUs);
    }

    public void syncQueues() {
        updateLayers();
    }

    public void drawForOutput() {
        draw();
    }
}
