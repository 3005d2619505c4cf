// Stand-in for the video SDK's quad shapes (not in the tree): the vertex and texture coordinates a ShaderProgram holds.
package com.lansosdk.box;

public enum ShaderSources {
    /** A unit square centred on the origin, to be scaled and moved by a model matrix. */
    DEFAULT(new float[]{-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f},
            new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    final float[] vertices;
    final float[] texCoords;

    ShaderSources(float[] vertices, float[] texCoords) {
        this.vertices = vertices;
        this.texCoords = texCoords;
    }
}
