/*
 * Keeps a gallery detail screen on a chosen item across list reloads. Mode 0 records an incoming
 * item as pending. Mode 1, on each list emission, moves the detail fragment to that item once the
 * list size changes.
 */
package app.detail;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.Observer;

import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity;
import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.Collections;
import java.util.List;

public final class MediaListObserver implements Observer {
    public final int type;
    public final GalleryDetailActivity activity;

    @Override
    public final void onChanged(Object o) {
        switch (type) {
            case 0:
                {
                    GalleryDetailActivity activity = this.activity;
                    MediaItem mediaItem = (MediaItem) o;
                    int i = GalleryDetailActivity.NO_VALUE;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.mediaItem = mediaItem;
                    return;
                }
            default:
                {
                    GalleryDetailActivity activity = this.activity;
                    List list = (List) o;
                    int i = GalleryDetailActivity.NO_VALUE;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // Once the list size changes, move the detail page to the pending item
                    if (activity.waitingForUpdate) {
                        Intrinsics.checkNotNullExpressionValue(list, "it");
                        // activity.position holds the previous list size, not an index. For
                        // example, a size of 10 before and 11 now triggers the move, while 10
                        // again keeps waiting.
                        if (!list.isEmpty() && activity.position != list.size()) {
                            activity.waitingForUpdate = false;
                            MediaItem mediaItem = activity.mediaItem;
                            if (mediaItem != null) {
                                // The pending item is dropped whether or not the search finds it.
                                // Only a hit (a non-negative index) changes the fragment's current
                                // item.
                                if (Collections.binarySearch(list, mediaItem, MediaItem.COMPARATOR) >= 0) {
                                    GalleryDetailFragment detailFragment = activity.detailFragment;
                                    if (detailFragment != null) {
                                        detailFragment.mCurrentItem = mediaItem.getMediaId();
                                    }
                                }
                                activity.mediaItem = null;
                            }
                        }
                    }
                    // Recorded on every emission, whether waiting or not, so the next comparison
                    // uses this size.
                    activity.position = list.size();
                    return;
                }
        }
    }

    /**
     * type 0 stores items; any other value handles lists.
     */
    public MediaListObserver(GalleryDetailActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }
}
