// Stand-in for the video engine's (LanSong SDK) size value.
package com.lansosdk.box;

public class LSOSize {
    public float width;
    public float height;

    public LSOSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
