// Stand-in for the video SDK's layer compositor (not in the tree): keeps a layer's placement in the
// composition (size, centre, rotation, mirror, colour and alpha factors, touch switch); with no GL
// renderer here it hands the layer's texture on as it came.
package com.lansosdk.box;

public class LayerRenderer2 {
    private final int sourceWidth, sourceHeight;
    private final int compWidth, compHeight;
    private float width, height;
    private float centerX, centerY;
    private float rotation;
    private boolean mirrorX, mirrorY;
    private float red = 1.0f, green = 1.0f, blue = 1.0f, alpha = 1.0f;
    private boolean touchEnabled = true;
    private boolean setUp;

    public LayerRenderer2(int sourceWidth, int sourceHeight, int compWidth, int compHeight) {
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.compWidth = compWidth;
        this.compHeight = compHeight;
        width = sourceWidth;
        height = sourceHeight;
        centerX = compWidth / 2.0f;
        centerY = compHeight / 2.0f;
    }

    public void setup() {
        setUp = true;
    }

    /** Returns the texture that holds the placed layer: the input one, as nothing is drawn here. */
    public int render(int textureId) {
        return setUp ? textureId : -1;
    }

    public void release() {
        setUp = false;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** Centre in composition pixels, origin at the bottom left. */
    public void setPosition(float x, float y) {
        centerX = x;
        centerY = y;
    }

    /** Degrees in 0..360. */
    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public void setMirror(boolean x, boolean y) {
        mirrorX = x;
        mirrorY = y;
    }

    public void cancelMirror() {
        mirrorX = false;
        mirrorY = false;
    }

    public void setRedPercent(float value) {
        red = value;
    }

    public void setGreenPercent(float value) {
        green = value;
    }

    public void setBluePercent(float value) {
        blue = value;
    }

    public void setAlphaPercent(float value) {
        alpha = value;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }
}
