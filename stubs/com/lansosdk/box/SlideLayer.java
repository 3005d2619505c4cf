// Stand-in for the video SDK's filter-slide layer (not in the tree): while the user swipes between filters, the
// layer's texture through the next filter (LayerFilter), drawn at the layer's place and clipped to the part of it
// that the swipe has uncovered.
package com.lansosdk.box;

import android.opengl.GLES20;

import app.filters.ShaderFilter;

public final class SlideLayer {
    private final TransformFilter transform;
    private LayerFilter layerFilter;
    private float width;
    private float height;
    private float x;
    private float y;
    /** The visible part, as fractions of the layer: left, right, top, bottom. */
    private float left;
    private float right = 1f;
    private float top;
    private float bottom = 1f;

    SlideLayer(ShaderProgram shape) {
        transform = new TransformFilter(shape);
    }

    public void setScaledValue(float width, float height) {
        this.width = width;
        this.height = height;
        transform.setScale(width, height);
    }

    /** The layer's centre on the pad. */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        transform.setPosition(x, y);
    }

    /** The filter the layer's picture goes through (made on the GL thread when next drawn). */
    public synchronized void switchFilterTo(ShaderFilter filter) {
        if (layerFilter != null) {
            layerFilter.release();
        }
        layerFilter = filter == null ? null : new LayerFilter(null, filter);
    }

    /** The part of the layer that shows, as fractions from its left and top edges (0 to 1). */
    public void setVisibleRect(float left, float right, float top, float bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    /** Draws textureId through the filter into the uncovered part (GL thread, projection in pad pixels). */
    synchronized void draw(int textureId, float[] projection) {
        if (textureId == -1 || right <= left || bottom <= top) return;
        int filtered = layerFilter == null ? textureId
                : layerFilter.render((int) width, (int) height, textureId, 0L);
        float x0 = x - width / 2f;
        float yTop = y + height / 2f;
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(Math.round(x0 + left * width), Math.round(yTop - bottom * height),
                Math.round((right - left) * width), Math.round((bottom - top) * height));
        transform.draw(filtered, projection, 1f);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    synchronized void release() {
        if (layerFilter != null) {
            layerFilter.release();
            layerFilter = null;
        }
    }
}
