// Stand-in for the video SDK's size value (not in the tree): a width and a height.
package com.lansosdk.box;

public class LSOSize {
    public float width;
    public float height;

    public LSOSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
