// Stand-in for the video SDK's layer texture drawable (not in the tree): draws a 2D texture into a target of its size.
package com.lansosdk.box;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class LayerDrawable extends TextureProgram {
    private int width;
    private int height;

    public LayerDrawable() {
        super(false);
    }

    /** The target size; draws set the viewport to it. */
    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexCount, int coordsPerVertex,
                     int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        super.draw(mvpMatrix, vertexBuffer, vertexCount, coordsPerVertex, vertexStride, texMatrix, texBuffer,
                textureId, texStride);
    }
}
