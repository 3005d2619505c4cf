// Stand-in for the video engine's (LanSong SDK) off-screen filter run over one picture. With no GL
// renderer here it hands the input picture back unfiltered through the listener (null if none).
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import app.filters.ShaderFilter;

public class BitmapGetFilters {
    private final Bitmap bitmap;
    private final List<ShaderFilter> filters;
    private onGetFiltersOutFrameListener listener;

    public BitmapGetFilters(Bitmap bitmap, List<? extends ShaderFilter> filters) {
        this.bitmap = bitmap;
        this.filters = filters == null ? new ArrayList<>() : new ArrayList<>(filters);
    }

    public void setDrawpadOutFrameListener(onGetFiltersOutFrameListener listener) {
        this.listener = listener;
    }

    public List<ShaderFilter> getFilters() {
        return filters;
    }

    /** Runs at once on the calling thread. */
    public boolean start() {
        if (listener == null) return false;
        Bitmap out = bitmap == null || bitmap.isRecycled() ? null : bitmap;
        listener.onOutFrame(this, out);
        return out != null;
    }

    /** Stops reporting: a later start() delivers nothing. */
    public void stop() {
        listener = null;
    }

    /** Lets go of the filters; the picture stays with whoever received it. */
    public void release() {
        filters.clear();
    }
}
