// Stand-in for the video SDK's filter constants (not in the tree): the identity transform.
package com.lansosdk.box.filter;

public final class GpuFilterConstants {
    public static final float[] IDENTITY_MATRIX = {1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};

    /** A filter pass that leaves the geometry as it is. */
    public static final float[] PASSTHROUGH = IDENTITY_MATRIX;

    private GpuFilterConstants() {
    }
}
