package task

import app.detail.GalleryDetailFragment

/**
 * Posted by the viewer after a page is shown: hands the page's item to the bottom bar, which then
 * shows the actions and favourite state that fit it.
 */
class ExportRunnable(private val fragment: GalleryDetailFragment) : Runnable {
    override fun run() {
        fragment.mBottomBar.mediaItem = fragment.currentItem
    }
}
