// Stand-in for the video SDK's size holder (not in the tree): a width and a height.
package com.lansosdk.box;

public class FloatSize {
    public float width;
    public float height;

    public FloatSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + " x " + height;
    }
}
