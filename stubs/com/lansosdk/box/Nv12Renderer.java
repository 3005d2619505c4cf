// Stand-in for the video SDK's NV12 frame renderer (a GL renderer, not in the tree): keeps the frame, its
// rotation, scaled size and position; with no GL renderer here it draws nothing.
package com.lansosdk.box;

public final class Nv12Renderer {
    private final int width;
    private final int height;
    private final int rotation;
    private final int outWidth;
    private final int outHeight;
    private float scaledWidth;
    private float scaledHeight;
    private float centerX;
    private float centerY;
    private byte[] frame;
    private int frameRotation;
    private boolean ready;

    public Nv12Renderer(int width, int height, int rotation, int outWidth, int outHeight) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.scaledWidth = outWidth;
        this.scaledHeight = outHeight;
    }

    public void init() {
        ready = true;
    }

    public void setScaledValue(float width, float height) {
        scaledWidth = width;
        scaledHeight = height;
    }

    public void setPosition(float x, float y) {
        centerX = x;
        centerY = y;
    }

    /** Takes the NV12 frame (width x height) to draw next. */
    public void renderFrame(byte[] nv12, int rotation) {
        frame = nv12;
        frameRotation = rotation;
    }

    public void drawFrame() {
    }

    public void present() {
    }

    public void release() {
        ready = false;
        frame = null;
    }
}
