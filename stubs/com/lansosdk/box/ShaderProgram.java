// Stand-in for the video SDK's quad geometry (not in the tree): vertex and texture-coordinate buffers of one
// shape, with flipping and a texture offset, and the blend state its draws use.
package com.lansosdk.box;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class ShaderProgram {
    private static final int COORDS_PER_VERTEX = 2;
    private static final int STRIDE = COORDS_PER_VERTEX * 4;

    private final float[] baseTexCoords;
    private final FloatBuffer vertexArray;
    private final FloatBuffer baseTexCoordArray;
    private FloatBuffer texCoordArray;
    private final int vertexCount;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private float offsetX;
    private float offsetY;

    public ShaderProgram(ShaderSources shape) {
        vertexArray = GlUtil.createFloatBuffer(shape.vertices);
        baseTexCoords = shape.texCoords;
        baseTexCoordArray = GlUtil.createFloatBuffer(baseTexCoords);
        texCoordArray = GlUtil.createFloatBuffer(baseTexCoords);
        vertexCount = shape.vertices.length / COORDS_PER_VERTEX;
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    /** The shape's vertices as given. */
    public FloatBuffer getBaseVertexArray() {
        return vertexArray;
    }

    /** Texture coordinates after flip and offset. */
    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    /** Texture coordinates as the shape gives them. */
    public FloatBuffer getBaseTexCoordArray() {
        return baseTexCoordArray;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public int getCoordsPerVertex() {
        return COORDS_PER_VERTEX;
    }

    public int getVertexStride() {
        return STRIDE;
    }

    public int getTexCoordStride() {
        return STRIDE;
    }

    public void setFlip(boolean horizontal, boolean vertical) {
        flipHorizontal = horizontal;
        flipVertical = vertical;
        rebuildTexCoords();
    }

    /** Moves the texture coordinates by (rx, ry), in texture units. */
    public void setOffset(float rx, float ry) {
        offsetX = rx;
        offsetY = ry;
        rebuildTexCoords();
    }

    private void rebuildTexCoords() {
        float[] coords = new float[baseTexCoords.length];
        for (int i = 0; i < coords.length; i += 2) {
            float s = baseTexCoords[i];
            float t = baseTexCoords[i + 1];
            coords[i] = (flipHorizontal ? 1f - s : s) + offsetX;
            coords[i + 1] = (flipVertical ? 1f - t : t) + offsetY;
        }
        texCoordArray = GlUtil.createFloatBuffer(coords);
    }

    /** Turns on alpha blending for the draws that follow. */
    public void prepare() {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public void restore() {
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
