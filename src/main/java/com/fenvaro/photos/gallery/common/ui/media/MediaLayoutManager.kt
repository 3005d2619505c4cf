package com.fenvaro.photos.gallery.common.ui.media

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * The media grids' layout manager: a grid whose scrolling can be switched off, as the pinch of
 * ScaleRecyclerView does while it zooms.
 */
class MediaLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    var isScrollEnabled = true

    override fun canScrollVertically(): Boolean = isScrollEnabled && super.canScrollVertically()
}
