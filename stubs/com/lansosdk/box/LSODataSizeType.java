// Stand-in for the video SDK's output data sizes (not in the tree).
package com.lansosdk.box;

public enum LSODataSizeType {
    TYPE_720P,
    TYPE_1080P
}
