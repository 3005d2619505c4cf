// Stand-in for the video SDK's RGBA frame (not in the tree): a frame's pixels, four bytes each, with its size.
package com.lansosdk.box;

public class RawFrame2 {
    public byte[] data;
    public int width;
    public int height;
}
