package task

import app.detail.GalleryDetailFragment
import com.fenvaro.photos.gallery.ui.GalleryHomeActivity

/**
 * Posted by the viewer after a page is shown: hands the page's item to the bottom bar, which then
 * shows the actions and favourite state that fit it. Posted by the home 3 s after its tabs: the
 * lists are synced with the device's media once they have loaded.
 */
class ExportRunnable private constructor(
    private val fragment: GalleryDetailFragment?,
    private val home: GalleryHomeActivity?
) : Runnable {
    constructor(fragment: GalleryDetailFragment) : this(fragment, null)

    constructor(home: GalleryHomeActivity) : this(null, home)

    override fun run() {
        if (home != null) {
            home.viewModel.syncData()
            return
        }
        val fragment = fragment!!
        fragment.mBottomBar.mediaItem = fragment.currentItem
    }
}
