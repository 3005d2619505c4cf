// Stand-in for the video SDK's matrix helper (not in the tree): 2D orthographic projections with android.opengl.Matrix.
package com.lansosdk.box;

import android.opengl.Matrix;

public final class GlMatrixUtils {

    private GlMatrixUtils() {
    }

    public static void ortho(float[] matrix, float left, float right, float bottom, float top) {
        Matrix.orthoM(matrix, 0, left, right, bottom, top, -1f, 1f);
    }

    public static void orthoM(float[] matrix, float left, float right, float bottom, float top) {
        ortho(matrix, left, right, bottom, top);
    }

    public static void setOrtho(float[] matrix, float left, float right, float bottom, float top) {
        ortho(matrix, left, right, bottom, top);
    }

    public static void setOrtho2D(float[] matrix, float left, float right, float bottom, float top) {
        ortho(matrix, left, right, bottom, top);
    }
}
