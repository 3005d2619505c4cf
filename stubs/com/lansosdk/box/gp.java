// Stand-in for the video SDK's minified float size (a = width, b = height).
package com.lansosdk.box;

public final class gp {
    public float a;
    public float b;

    public gp(float width, float height) {
        this.a = width;
        this.b = height;
    }
}
