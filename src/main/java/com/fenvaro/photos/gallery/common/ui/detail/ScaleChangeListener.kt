/*
 * Whenever the image scale changes while the ActionViewActivity is not in full screen, this
 * listener switches it to full screen.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

class ScaleChangeListener(private val activity: ActionViewActivity) :
    SubsamplingScaleImageView.DefaultOnStateChangedListener() {
    override fun onScaleChanged(newScale: Float, origin: Int) {
        val fullScreen = activity.fullScreen
        if (!fullScreen) ActionViewActivity.setFullScreen(activity, !fullScreen)
    }
}
