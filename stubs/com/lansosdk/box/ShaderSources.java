// Stand-in for the video SDK's quad shapes (not in the tree): the vertex and texture coordinates a ShaderProgram
// holds, as triangle strips.
package com.lansosdk.box;

public enum ShaderSources {
    /** A unit square centred on the origin, scaled to the layer size by a model matrix. */
    DEFAULT(Shapes.HALF, Shapes.TEX),
    /** A square from -1 to 1, scaled by half the layer size. */
    VERTICES(Shapes.FULL, Shapes.TEX),
    DEFAULT_VERTICES(Shapes.FULL, Shapes.TEX),
    VERTEX_COORDS(Shapes.FULL, Shapes.TEX),
    /** The whole target. */
    FULL_RECT(Shapes.FULL, Shapes.TEX),
    FULL_RECTANGLE(Shapes.FULL, Shapes.TEX),
    /** The whole target, with camera frames turned upright (texture t flipped). */
    CAMERA_RECTANGLE(Shapes.FULL, Shapes.TEX_FLIPPED);

    final float[] vertices;
    final float[] texCoords;

    ShaderSources(float[] vertices, float[] texCoords) {
        this.vertices = vertices;
        this.texCoords = texCoords;
    }

    private static final class Shapes {
        static final float[] HALF = {-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f};
        static final float[] FULL = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
        static final float[] TEX = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
        static final float[] TEX_FLIPPED = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    }
}
