// Stand-in for the video SDK's texture-coordinate constants (not in the tree): the identity texture transform.
package com.lansosdk.box;

public final class TextureCoords {
    public static final float[] IDENTITY_MATRIX = {1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};

    private TextureCoords() {
    }
}
