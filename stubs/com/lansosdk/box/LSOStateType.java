// Stand-in for the video SDK's player states (not in the tree).
package com.lansosdk.box;

public enum LSOStateType {
    PLAYING,
    PAUSE
}
