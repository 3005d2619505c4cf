// Stand-in for the video SDK's sub-layer group (not in the tree): a layer's sub-layers, each drawing the layer's
// texture once more on the pad at its own placement; pausing stops their drawing.
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

public final class FilterGroup {
    private final int padWidth;
    private final int padHeight;
    private final int maxCount;
    private final float[] projection = new float[16];
    private final List<SubLayer> subLayers = new ArrayList<>();
    private float layerWidth;
    private float layerHeight;
    private int textureId = -1;
    private float opacity = 1f;
    private boolean paused;

    /** maxCount: at most this many sub-layers. */
    public FilterGroup(float padWidth, float padHeight, int maxCount) {
        this.padWidth = (int) padWidth;
        this.padHeight = (int) padHeight;
        this.maxCount = maxCount;
        GlMatrixUtils.orthoM(projection, 0f, padWidth, 0f, padHeight);
    }

    /** The main layer's size, which new sub-layers start with. */
    public void setLayerSize(float width, float height) {
        layerWidth = width;
        layerHeight = height;
    }

    public void setSize(float width, float height) {
        setLayerSize(width, height);
    }

    /** A new sub-layer in the middle of the pad, or null when there are maxCount already. */
    public synchronized SubLayer addSubLayer() {
        return addSubLayerUseMainFilter(false);
    }

    public SubLayer createSubLayer() {
        return addSubLayer();
    }

    public SubLayer createSubLayerShared(boolean useMainFilter) {
        return addSubLayerUseMainFilter(useMainFilter);
    }

    /** The copies draw the texture that the layer hands over, which has been through its filters already. */
    public synchronized SubLayer addSubLayerUseMainFilter(boolean useMainFilter) {
        if (subLayers.size() >= maxCount) {
            LSOLog.e("sub layer count is max: " + maxCount);
            return null;
        }
        SubLayer layer = new SubLayer(padWidth / 2f, padHeight / 2f, layerWidth, layerHeight);
        subLayers.add(layer);
        return layer;
    }

    public synchronized void removeSubLayer(SubLayer layer) {
        subLayers.remove(layer);
    }

    public synchronized void removeAllSubLayer() {
        subLayers.clear();
    }

    public void removeAllSubLayers() {
        removeAllSubLayer();
    }

    /** The texture (and opacity) the sub-layers draw next. */
    public void drawTexture(int textureId, float opacity) {
        this.textureId = textureId;
        this.opacity = opacity;
    }

    /** The layer's input and output textures: the copies show the output (the input while there is none). */
    public void setInputTexture(int inputTexture, int outputTexture) {
        drawTexture(outputTexture != -1 ? outputTexture : inputTexture, opacity);
    }

    /** Draws each sub-layer's copy (GL thread). */
    public synchronized void draw() {
        if (paused || textureId == -1) {
            return;
        }
        for (SubLayer layer : subLayers) {
            layer.transform.draw(textureId, projection, opacity);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void enable() {
        resume();
    }

    public void disable() {
        pause();
    }

    /** Stops drawing until enabled again. */
    public void stop() {
        pause();
    }

    public void release() {
        removeAllSubLayer();
        textureId = -1;
    }

    public void destroy() {
        release();
    }
}
