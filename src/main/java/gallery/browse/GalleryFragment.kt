/*
 * Shows dated gallery media by watching the shared GalleryState LiveData only between onStart and
 * onStop. A change to the media list launches onDataReady in a lifecycleScope coroutine. Selecting
 * an item sorts the shared list in place and publishes it through GalleryLiveDataHolder.
 */
package gallery.browse

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.gallery.dialog.MediaListFragment
import app.media.model.DatedItem
import app.progress.MediaItemDetails
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.GalleryLiveDataHolder
import kotlinx.coroutines.launch

class GalleryFragment : MediaListFragment<DatedItem>() {
    private val mediaListObserver = Observer<MutableList<MediaItem>> {
        lifecycleScope.launch {
            onDataReady()
        }
    }

    var album: MediaItemDetails? = null

    private val albumObserver = Observer<MediaItemDetails> {
        if (it != null) {
            val album = it
            album.mediaCounts.observe(this){
            }
        }
    }
    /**
     * Shifts each position down by one, so 3 becomes 2.
     */
    override fun adjustPosition(i: Int): Int {
        return i - 1
    }

    override fun onDataReady() {
    }

    override fun onStart() {
        super.onStart()
        // observeForever is not tied to a lifecycle, so onStop must remove both observers or they
        // outlive the fragment.
        GalleryState.mediaItems.observeForever(mediaListObserver)
        GalleryState.selectedAlbum.observeForever(albumObserver)
    }

    override fun onMediaItemSelected(mediaItem: MediaItem) {
        // value returns the list held by GalleryState, so sortWith reorders it for every reader
        // before it is republished.
        val items = GalleryState.mediaItems.value as MutableList<MediaItem>
        items.sortWith(MediaItem.COMPARATOR)
        GalleryLiveDataHolder.mediaItemsLiveData.value=items
    }


    override fun onStop() {
        super.onStop()
        GalleryState.selectedAlbum.removeObserver(albumObserver)
        GalleryState.mediaItems.removeObserver(mediaListObserver)
    }

    companion object{
        val INITIAL_INDEX=0
    }

}
