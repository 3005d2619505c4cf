// Stand-in for the video SDK's TNN person segmenter (its native library and model are not in the tree):
// without the model no mask can be made, so segmenting fails with an exception that the caller reports.
package com.lansosdk.box;

public final class TnnSegmenter {
    public static byte[] segment(byte[] rgba) throws Exception {
        throw new Exception("TNN segmentation model is not available");
    }
}
