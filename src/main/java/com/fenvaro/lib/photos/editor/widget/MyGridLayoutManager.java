package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/** The grid of the editor's lists (the save screen's share targets): spanCount columns. */
public class MyGridLayoutManager extends GridLayoutManager {
    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
