// Stand-in for the video SDK's point value (not in the tree).
package com.lansosdk.box;

public class LSOPoint {
    public float x;
    public float y;

    public LSOPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
