// Stand-in for the video SDK's viewport/framebuffer helper (not in the tree): GLES20/GLES30 calls on the current target.
package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.GLES30;

public final class GlViewport {

    private static int width;
    private static int height;
    private static final int[] saved = new int[4];

    private GlViewport() {
    }

    public static void set(int w, int h) {
        width = w;
        height = h;
        GLES20.glViewport(0, 0, w, h);
    }

    public static void setViewport(int w, int h) {
        set(w, h);
    }

    public static void setSize(int w, int h) {
        set(w, h);
    }

    /** Applies the last size set again. */
    public static void apply() {
        GLES20.glViewport(0, 0, width, height);
    }

    /** Saves the current viewport and binds the default framebuffer. */
    public static void reset() {
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, saved, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public static void restoreViewport() {
        GLES20.glViewport(saved[0], saved[1], saved[2], saved[3]);
    }

    public static void bindFramebuffer(int framebuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
    }

    public static void unbindFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Gives the texture RGBA storage and the renderbuffer depth storage of that size, and attaches both. */
    public static void setupFramebuffer(int w, int h, int texture, int renderbuffer) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffer);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, w, h);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                texture, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER,
                renderbuffer);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public static void attachFramebuffer(int w, int h, int texture, int renderbuffer) {
        setupFramebuffer(w, h, texture, renderbuffer);
    }

    public static void attachTextureAndRenderbuffer(int w, int h, int texture, int renderbuffer) {
        setupFramebuffer(w, h, texture, renderbuffer);
    }

    /** Reads the target's RGBA pixels into the bound pixel-pack buffer. */
    public static void readPixels(int w, int h) {
        GLES30.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, 0);
    }
}
