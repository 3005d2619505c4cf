// Stand-in for the video SDK's decoded-frame slot (not in the tree): one frame's pixels, its time and the end mark.
package com.lansosdk.box;

public final class FrameSlot {
    public final int[] pixels;
    public long timestamp;
    public boolean isEnd;

    public FrameSlot(int size) {
        this.pixels = new int[size];
    }
}
