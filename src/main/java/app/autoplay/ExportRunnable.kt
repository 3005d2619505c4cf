package app.autoplay

import app.detail.AutoPlayController

/**
 * One step of a slideshow: turns the pager to the controller's next page among the media kinds the
 * settings include, and comes back after the interval. While a video plays the step waits; with no
 * next page the show stops.
 */
class ExportRunnable(private val controller: AutoPlayController) : Runnable {
    override fun run() {
        val c = controller
        c.running = true
        if (c.isPlaying) {
            c.handler.postDelayed(this, c.delayMillis)
            return
        }
        val allowed = when {
            c.config.isContainImage && !c.config.isContainVideo -> c.imageIndices
            c.config.isContainVideo && !c.config.isContainImage -> c.videoIndices
            else -> c.allIndices
        }
        val next = c.nextIndex(allowed)
        if (next < 0) {
            c.stop()
            return
        }
        c.pager.setCurrentItem(next, true)
        c.handler.postDelayed(this, c.delayMillis)
    }
}
