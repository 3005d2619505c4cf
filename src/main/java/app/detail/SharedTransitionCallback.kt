/*
 * Supplies the shared-element mapping for the detail fragment's transitions by finding the current
 * pager page and using its image as the only shared element.
 */
package app.detail

import android.view.View
import android.widget.ImageView
import androidx.core.app.SharedElementCallback
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * Maps the image of the current page as the shared element of the transition.
 */
class SharedTransitionCallback(val host: GalleryDetailFragment) : SharedElementCallback() {
    override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
        // When the list is empty or the index is past its end, the mapping is cleared, so no
        // element is shared.
        if (!host.mMediaList.isEmpty() && host.mCurrentIndex < host.mMediaList.size) {
            var sharedView: ImageView? = null
            // Pages are found by a tag equal to the media item's id.
            val view = host.mViewPager.findViewWithTag<View>(host.mMediaList[host.mCurrentIndex].id)
            if (view != null) {
                sharedView = view.findViewById(R.id.iv_image)
            }
            val newTransition = sharedView?.transitionName
            // If no view or transition name is found, the incoming mapping is left unchanged.
            if (sharedView != null && newTransition != null) {
                sharedElements.clear()
                names.clear()
                names.add(newTransition)
                sharedElements[newTransition] = sharedView
            }
        } else {
            sharedElements.clear()
            names.clear()
        }
    }
}
