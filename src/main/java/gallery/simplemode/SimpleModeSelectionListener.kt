/*
 * Routes the select bar's three actions to the current page: the photos fragment when currentUi is
 * PHOTOS_PAGE, the albums fragment for any other value, each through that fragment's own method
 * names.
 */
package gallery.simplemode

import com.fenvaro.photos.gallery.common.widget.SelectedBar
import com.fenvaro.photos.gallery.ui.simple.SimpleModeActivity

/** The simple mode's select bar acts on the page that is shown: photos or albums. */
class SimpleModeSelectionListener(private val activity: SimpleModeActivity) : SelectedBar.SelectCallback {
    override fun onCancel() {
        if (activity.currentUi == SimpleModeActivity.PHOTOS_PAGE) {
            // When the fragment reference is null the action is silently skipped.
            activity.photosFragment?.exitSelectMode()
        } else {
            activity.albumsFragment?.exitSelectionMode()
        }
    }

    override fun onSelectAll() {
        if (activity.currentUi == SimpleModeActivity.PHOTOS_PAGE) {
            activity.photosFragment?.selectAll()
        } else {
            activity.albumsFragment?.selectAll()
        }
    }

    override fun onDeselectAll() {
        if (activity.currentUi == SimpleModeActivity.PHOTOS_PAGE) {
            activity.photosFragment?.clearSelection()
        } else {
            activity.albumsFragment?.deselectAll()
        }
    }
}
