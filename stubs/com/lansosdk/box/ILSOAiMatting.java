// Stand-in for the video SDK's AI matting engine interface (not in the tree): what a plugged-in segmenter offers.
package com.lansosdk.box;

public interface ILSOAiMatting {
    boolean isSupportNPU();

    int getWidth();

    void init(int threads);

    byte[] segmentRgba(byte[] rgba);

    void release();
}
