// Stand-in for the video SDK's AI matting types (not in the tree).
package com.lansosdk.box;

public enum LSOAIMattingType {
    NONE
}
