/*
 * LiveData observer for starting a gallery detail screen, in two modes chosen by constructor. Mode
 * 0 receives the opened media item, records it in the launch bundle and a shared reference, then
 * asks the view model for either an album's children or the sorted media list. Mode 1 receives
 * that list, finds the recorded item in it, publishes the position and list through
 * GalleryLiveDataHolder, and adds the detail fragment once.
 */
package app.detail;

import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity;
import com.fenvaro.photos.gallery.data.bean.AlbumItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.Collections;
import java.util.List;

import gallery.repository.GalleryLiveDataHolder;
import viewmodel.HomeViewModel;

import videoeditor.trimmer.videoeffects.glitch.R;

public final class MediaItemObserver implements Observer {
    // 0: observes the opened media item, otherwise the media list
    public final int type;
    public final Bundle bundle;
    public final GalleryDetailActivity activity;
    /**
     * Written by mode 0 and read by mode 1, which searches for whatever element holds when it
     * runs.
     */
    public final kotlin.jvm.internal.Ref.ObjectRef mediaItemRef;

    @Override
    public final void onChanged(Object o) {
        switch (this.type) {
            case 0:
                {
                    Bundle bundle = this.bundle;
                    GalleryDetailActivity activity = this.activity;
                    kotlin.jvm.internal.Ref.ObjectRef mediaItemRef = this.mediaItemRef;
                    MediaItem mediaItem = (MediaItem) o;
                    int i = GalleryDetailActivity.NO_VALUE;
                    Intrinsics.checkNotNullParameter(bundle, "$bundle");
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    Intrinsics.checkNotNullParameter(mediaItemRef, "$mediaItem");
                    bundle.putParcelable("args-items", mediaItem);
                    // The not-found toast appears only on the first emission. mIsFirstLoad is
                    // cleared right after, so later null items pass silently.
                    if (mediaItem == null && activity.mIsFirstLoad) {
                        Toast.makeText(activity, R.string.cgallery_media_isNull_tips, 0).show();
                    }
                    activity.mIsFirstLoad = false;
                    mediaItemRef.element = mediaItem;
                    AlbumItem albumItem = activity.albumItem;
                    // With an album, that album's children are requested and the favorite flag is
                    // stored as false. Without one, the sorted list is requested and the flag is
                    // set to true.
                    if (albumItem != null) {
                        HomeViewModel viewModel = activity.mViewModel;
                        if (viewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                            throw null;
                        }
                        viewModel.getAlbumChildrenList(albumItem);
                        bundle.putBoolean("key-is-from-favorite", false);
                    } else {
                        HomeViewModel viewModel = activity.mViewModel;
                        if (viewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                            throw null;
                        }
                        viewModel.getSortMediaList();
                        bundle.putBoolean("key-is-from-favorite", true);
                    }
                    return;
                }
            default:
                {
                    kotlin.jvm.internal.Ref.ObjectRef mediaItemRef = this.mediaItemRef;
                    GalleryDetailActivity activity = this.activity;
                    Bundle bundle = this.bundle;
                    List list = (List) o;
                    int i = GalleryDetailActivity.NO_VALUE;
                    Intrinsics.checkNotNullParameter(mediaItemRef, "$mediaItem");
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    Intrinsics.checkNotNullParameter(bundle, "$bundle");
                    // The list must be sorted by MediaItem.COMPARATOR for this search to be
                    // meaningful. A miss gives a negative index, which becomes position 0 below:
                    // for example, -3 publishes 0, while a hit at 5 publishes 5.
                    int binarySearch = Collections.binarySearch(list, mediaItemRef.element, MediaItem.COMPARATOR);
                    Intrinsics.checkNotNullExpressionValue(list, "it");
                    if (!list.isEmpty()) {
                        if (activity.interactive) {
                            GalleryLiveDataHolder holder = GalleryLiveDataHolder.INSTANCE;
                            // Position is published only while the screen is still interactive,
                            // and it is set before the list itself.
                            GalleryLiveDataHolder.progressLiveData.setValue(binarySearch >= 0 ? Integer.valueOf(binarySearch) : Integer.valueOf(0));
                        }
                        GalleryLiveDataHolder holder = GalleryLiveDataHolder.INSTANCE;
                        GalleryLiveDataHolder.mediaItemsLiveData.setValue(list);
                        // interactive is cleared here, so the detail fragment is added once; later
                        // list updates only refresh mediaItemsLiveData.
                        if (activity.interactive) {
                            activity.interactive = false;
                            activity.addDetailFragment(bundle);
                        }
                    } else {
                        // An empty list closes the screen.
                        activity.finish();
                    }
                    return;
                }
        }
    }

    public MediaItemObserver(Bundle bundle, GalleryDetailActivity activity, kotlin.jvm.internal.Ref.ObjectRef mediaItemRef) {
        type = 0;
        this.bundle = bundle;
        this.activity = activity;
        this.mediaItemRef = mediaItemRef;
    }

    /**
     * Argument order alone selects the mode: bundle first gives mode 0, and reference first gives
     * mode 1.
     */
    public MediaItemObserver(kotlin.jvm.internal.Ref.ObjectRef mediaItemRef, GalleryDetailActivity activity, Bundle bundle) {
        type = 1;
        this.mediaItemRef = mediaItemRef;
        this.activity = activity;
        this.bundle = bundle;
    }
}
