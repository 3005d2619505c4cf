// Stand-in for the video SDK's picture renderer of a layer: keeps where the picture goes in the layer (scale type, centre, size, offset, padding) and hands the picture's texture on unchanged (no GL renderer here).
package com.lansosdk.box;

public class BitmapRenderer {
    public final int sourceWidth, sourceHeight, outputWidth, outputHeight;
    public LSOScaleType scaleType = LSOScaleType.NONE;
    public int centerX, centerY, scaledWidth, scaledHeight;
    public float offsetX, offsetY, paddingX, paddingY;
    public int framebuffer = -1;
    public boolean released;

    public BitmapRenderer(int sourceWidth, int sourceHeight, int outputWidth, int outputHeight) {
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.centerX = outputWidth / 2;
        this.centerY = outputHeight / 2;
        this.scaledWidth = sourceWidth;
        this.scaledHeight = sourceHeight;
    }

    /** Takes the framebuffer that it renders into. */
    public void prepare(int framebuffer) {
        this.framebuffer = framebuffer;
    }

    public void setScaleType(LSOScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setCenter(int x, int y) {
        this.centerX = x;
        this.centerY = y;
    }

    public void setScaledSize(int width, int height) {
        this.scaledWidth = width;
        this.scaledHeight = height;
    }

    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setPadding(float x, float y) {
        this.paddingX = x;
        this.paddingY = y;
    }

    /** The texture that the layer shows: the picture's own. */
    public int render(int textureId) {
        return released ? -1 : textureId;
    }

    public void release() {
        released = true;
    }
}
