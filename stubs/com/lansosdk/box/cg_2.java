// Stand-in for the video SDK's minified GL texture helper.
package com.lansosdk.box;

import android.opengl.GLES20;

public final class cg_2 {
    private cg_2() {
    }

    /** Deletes a texture; -1 (no texture) is left alone. */
    public static void b(int textureId) {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }
}
