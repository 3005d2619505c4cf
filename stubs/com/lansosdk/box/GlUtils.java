// Stand-in for the video SDK's thin GLES20 call wrapper (not in the tree): each method makes the GLES20 call of its name.
package com.lansosdk.box;

import android.opengl.GLES20;

import java.nio.Buffer;

public final class GlUtils {

    private GlUtils() {
    }

    public static void activeTexture(int unit) {
        GLES20.glActiveTexture(unit);
    }

    public static void bindTexture(int target, int texture) {
        GLES20.glBindTexture(target, texture);
    }

    public static void bindFramebuffer(int framebuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
    }

    public static void bindRenderbuffer(int renderbuffer) {
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffer);
    }

    public static int checkFramebufferStatus() {
        return GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
    }

    public static void clear(int mask) {
        GLES20.glClear(mask);
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
        GLES20.glClearColor(red, green, blue, alpha);
    }

    public static void deleteTextures(int count, int[] textures) {
        GLES20.glDeleteTextures(count, textures, 0);
    }

    public static void disableVertexAttribArray(int index) {
        GLES20.glDisableVertexAttribArray(index);
    }

    public static void enableVertexAttribArray(int index) {
        GLES20.glEnableVertexAttribArray(index);
    }

    /** Attaches the renderbuffer as the depth buffer of the bound framebuffer. */
    public static void framebufferRenderbuffer(int renderbuffer) {
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, renderbuffer);
    }

    /** Attaches the 2D texture as the colour buffer of the bound framebuffer. */
    public static void framebufferTexture2D(int texture) {
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
    }

    public static void genFramebuffers(int[] framebuffers, int offset) {
        GLES20.glGenFramebuffers(1, framebuffers, offset);
    }

    public static void genRenderbuffers(int[] renderbuffers) {
        GLES20.glGenRenderbuffers(1, renderbuffers, 0);
    }

    public static void genTextures(int count, int[] textures, int offset) {
        GLES20.glGenTextures(count, textures, offset);
    }

    public static int getAttribLocation(int program, String name) {
        return GLES20.glGetAttribLocation(program, name);
    }

    public static int getError() {
        return GLES20.glGetError();
    }

    /** Gives the bound renderbuffer 16-bit depth storage of that size. */
    public static void renderbufferStorage(int width, int height) {
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
    }

    /** Level-0 image of the bound 2D texture. */
    public static void texImage2D(int internalFormat, int width, int height, int format, int type, Buffer pixels) {
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, type, pixels);
    }

    /** Replaces the whole RGBA level-0 image of the bound 2D texture. */
    public static void texSubImage2D(int width, int height, int type, Buffer pixels) {
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_RGBA, type, pixels);
    }

    public static void texParameterf(int target, int name, float value) {
        GLES20.glTexParameterf(target, name, value);
    }

    public static void texParameteri(int target, int name, int value) {
        GLES20.glTexParameteri(target, name, value);
    }

    public static void uniform1f(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    public static void useProgram(int program) {
        GLES20.glUseProgram(program);
    }

    public static void viewport(int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
    }
}
