package com.fenvaro.photos.gallery.common.ui.detail

import com.fenvaro.photos.gallery.common.widget.scaleview.SubsamplingScaleImageView

class ScaleChangeListener(private val activity: ActionViewActivity) :
    SubsamplingScaleImageView.h_2() {
    override fun b(newScale: Float, origin: Int) {
        val fullScreen = activity.fullScreen
        // Only ever passes true: a scale change enters full screen but never leaves it.
        if (!fullScreen) activity.updateFullScreen(!fullScreen)
    }
}
