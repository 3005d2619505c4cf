// Stand-in for the video engine's (LanSong SDK) export sizes; the height each one names.
package com.lansosdk.box;

public enum LSOExportType {
    TYPE_ORIGINAL(0),
    TYPE_4K(2160),
    TYPE_1080P(1080),
    TYPE_720P(720),
    TYPE_540P(540),
    TYPE_480P(480),
    TYPE_360P(360);

    /** The short side of the output in pixels; 0 keeps the composition's size. */
    public final int shortSide;

    LSOExportType(int shortSide) {
        this.shortSide = shortSide;
    }
}
