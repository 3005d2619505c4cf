// Stand-in for the video SDK's filter-slide layers of a camera layer (not in the tree): the slide layers made
// during a swipe, drawn over the layer with its current texture while enabled.
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

public final class SlideLayerManager {
    private final int padWidth;
    private final int padHeight;
    private final float[] projection = new float[16];
    private final List<SlideLayer> layers = new ArrayList<>();
    private float layerWidth;
    private float layerHeight;
    private int textureId = -1;
    private boolean enabled = true;

    public SlideLayerManager(int padWidth, int padHeight) {
        this.padWidth = padWidth;
        this.padHeight = padHeight;
        GlMatrixUtils.orthoM(projection, 0f, padWidth, 0f, padHeight);
    }

    /** The camera layer's size, which new slide layers start with. */
    public void setSize(float width, float height) {
        layerWidth = width;
        layerHeight = height;
    }

    /** A new slide layer drawn with shape, centred on the pad at the layer's size. */
    public synchronized SlideLayer createSlideLayer(ShaderProgram shape) {
        SlideLayer layer = new SlideLayer(shape);
        layer.setScaledValue(layerWidth, layerHeight);
        layer.setPosition(padWidth / 2f, padHeight / 2f);
        layers.add(layer);
        return layer;
    }

    public synchronized void releaseSlideLayer(SlideLayer layer) {
        if (layer != null && layers.remove(layer)) {
            layer.release();
        }
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public synchronized void draw() {
        if (!enabled) return;
        for (SlideLayer layer : layers) {
            layer.draw(textureId, projection);
        }
    }

    /** Stops drawing and lets the slide layers go. */
    public synchronized void stop() {
        enabled = false;
        for (SlideLayer layer : layers) {
            layer.release();
        }
        layers.clear();
    }
}
