/*
 * Feeds a ViewPager2 with one DetailFragment per media item and copies the adapter's current flags
 * and listeners into each page as it is created. Page identity is the item's id, and containsItem
 * answers from the itemIds snapshot.
 */
package app.detail

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fenvaro.photos.gallery.common.widget.DismissFrameLayout
import com.fenvaro.photos.gallery.data.bean.MediaItem

class DetailPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val mediaItems: List<MediaItem>,
    private val pagerCallback: PagerCallback,
    private val dismissListener: DismissFrameLayout.DismissListener,
    var dismissEnabled: Boolean
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    val itemIds = mutableListOf<Long>()
    var animateEnter = false
    /** True while a slideshow runs over the pages. */
    var isSlideMode = false
    var canAutoPlay = false

    init {
        refreshItemIds()
    }

    /**
     * Flags are copied at creation time, so later changes to them reach only pages created
     * afterwards.
     */
    override fun createFragment(position: Int): Fragment {
        val item = mediaItems[position]
        val fragment = DetailFragment()
        fragment.mOnDismissListener = dismissListener
        fragment.pagerCallback = pagerCallback
        fragment.animateEnter = animateEnter
        fragment.canAutoPlay = canAutoPlay
        fragment.dismissEnabled = dismissEnabled
        fragment.slideShow = isSlideMode
        val bundle = Bundle()
        bundle.putParcelable("mediaItem", item)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Must be called after mediaItems changes, because containsItem reads only this snapshot.
     */
    fun refreshItemIds() {
        itemIds.clear()
        itemIds.addAll(mediaItems.map { it.id.toLong() })
    }

    override fun getItemCount(): Int {
        return mediaItems.size
    }

    override fun getItemId(position: Int): Long {
        // Returns -1 for a position outside the list.
        return if (position >= 0 && position < mediaItems.size) {
            mediaItems[position].id.toLong()
        } else {
            -1L
        }
    }

    override fun containsItem(itemId: Long): Boolean {
        return itemIds.contains(itemId)
    }

    /**
     * Implemented by the pager's host. Pages report playback, loading and taps through it and read
     * the audio and pause state from it.
     */
    interface PagerCallback {
        fun playVideo()
        fun onItemSwitched(oldId: Long, newId: Long)
        fun onVideoStarted(autoPlay: Boolean)
        fun onVideoEnded()
        fun onItemLoaded(mediaItem: MediaItem)
        fun isAudioEnabled(): Boolean
        fun isVideoPaused(): Boolean
        fun isLoopEnabled(): Boolean
        fun onVideoDurationKnown(duration: Long)
    }
}
