// Stand-in for the video engine's (LanSong SDK) callback: the filtered picture (a Bitmap) or null.
package com.lansosdk.box;

public interface onGetFiltersOutFrameListener {
    void onOutFrame(BitmapGetFilters filters, Object result);
}
