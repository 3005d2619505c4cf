// Stand-in for the video SDK's minified GL drawer: a(id) binds the framebuffer that it draws into (0: the window).
package com.lansosdk.box;

import android.opengl.GLES20;

public class fO {
    public int framebuffer;

    public void a(int framebufferId) {
        framebuffer = framebufferId;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
    }
}
