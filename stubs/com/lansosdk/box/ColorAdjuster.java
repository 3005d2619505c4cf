// Stand-in for the video SDK's layer placement renderer of the VLog layers (its renderer is not in the tree):
// LayerRenderer2's placement (size, centre, rotation, mirror, colour factors) with the view's size and the
// selection; it hands the layer's texture on as it came.
package com.lansosdk.box;

public class ColorAdjuster extends LayerRenderer2 {
    private int viewWidth;
    private int viewHeight;
    private boolean selected;
    private boolean frameShown;

    public ColorAdjuster(int width, int height) {
        super(width, height, width, height);
    }

    /** The view's size; the renderer is set up from then on. */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        setup();
    }

    public void setScaledValue(float width, float height) {
        setSize(width, height);
    }

    /** Selected or not; showFrame tells whether a selected layer shows its frame. */
    public void setSelected(boolean selected, boolean showFrame) {
        this.selected = selected;
        this.frameShown = selected && showFrame;
    }
}
