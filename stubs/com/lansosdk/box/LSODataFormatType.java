// Stand-in for the video SDK's output data formats (not in the tree).
package com.lansosdk.box;

public enum LSODataFormatType {
    NV12,
    NV21,
    RGBA,
    YUV420P
}
