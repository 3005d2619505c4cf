/*
 * Drives an opaque detail activity's startup in two stages, using one observer class whose role
 * depends on which constructor built it. Kind 0 receives the resolved media item, stores it in the
 * launch bundle and in a shared reference, and asks the view model for either an album's children
 * or the sorted media list. Kind 1 receives that list, finds the stored item in it, and publishes
 * the start index and the list through GalleryLiveDataHolder. It adds the detail fragment once; an
 * empty list finishes the activity instead.
 */
package app.detail;

import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import viewmodel.HomeViewModel;

import com.fenvaro.photos.gallery.common.ui.detail.OpaqueDetailActivity;
import com.fenvaro.photos.gallery.data.bean.AlbumItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;

import gallery.repository.GalleryLiveDataHolder;

import kotlin.jvm.internal.Intrinsics;
import runtime.MediaItemRef;

import java.util.Collections;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public final class AlbumMediaObserver implements Observer {
    // 0 handles the loaded media item, 1 handles the loaded media list.
    public final int kind;
    public final Bundle bundle;
    public final OpaqueDetailActivity activity;
    public final MediaItemRef mediaItemRef;

    /**
     * Only the argument order tells the two constructors apart: this reference-first order builds
     * the list handler.
     */
    public AlbumMediaObserver(MediaItemRef mediaItemRef, OpaqueDetailActivity opaqueDetailActivity, Bundle bundle) {
        this.kind = 1;
        this.mediaItemRef = mediaItemRef;
        this.activity = opaqueDetailActivity;
        this.bundle = bundle;
    }

    /**
     * This bundle-first order builds the item handler; the item it stores in the reference is what
     * a list handler built with the same reference searches for.
     */
    public AlbumMediaObserver(Bundle bundle, OpaqueDetailActivity opaqueDetailActivity, MediaItemRef mediaItemRef) {
        this.kind = 0;
        this.bundle = bundle;
        this.activity = opaqueDetailActivity;
        this.mediaItemRef = mediaItemRef;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                Bundle bundle = this.bundle;
                OpaqueDetailActivity opaqueDetailActivity = this.activity;
                MediaItemRef mediaItemRef = this.mediaItemRef;
                MediaItem mediaItem = (MediaItem) obj;
                int noValue = OpaqueDetailActivity.NO_VALUE;
                Intrinsics.checkNotNullParameter(bundle, "$bundle");
                Intrinsics.checkNotNullParameter(opaqueDetailActivity, "this$0");
                Intrinsics.checkNotNullParameter(mediaItemRef, "$mediaItem");
                // The item is stored under args-items even when it is null.
                bundle.putParcelable("args-items", mediaItem);
                // The missing-item toast can appear only on a delivery that finds ready set,
                // because ready is cleared right after on every delivery.
                if (mediaItem == null && opaqueDetailActivity.ready) {
                    Toast.makeText(opaqueDetailActivity, R.string.cgallery_media_isNull_tips, 0).show();
                }
                opaqueDetailActivity.ready = false;
                mediaItemRef.element = mediaItem;
                AlbumItem albumItem = opaqueDetailActivity.albumItem;
                // With an album, its children are requested and the favorite flag is false;
                // without one, the sorted media list is requested and the flag is true.
                if (albumItem != null) {
                    HomeViewModel homeViewModel = opaqueDetailActivity.viewModel;
                    if (homeViewModel != null) {
                        homeViewModel.getAlbumChildrenList(albumItem);
                        bundle.putBoolean("key-is-from-favorite", false);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                    throw null;
                }
                HomeViewModel homeViewModel2 = opaqueDetailActivity.viewModel;
                if (homeViewModel2 != null) {
                    homeViewModel2.getSortMediaList();
                    bundle.putBoolean("key-is-from-favorite", true);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                throw null;
            default:
                MediaItemRef mediaItemRef2 = this.mediaItemRef;
                OpaqueDetailActivity opaqueDetailActivity2 = this.activity;
                Bundle bundle2 = this.bundle;
                List list = (List) obj;
                int noValue2 = OpaqueDetailActivity.NO_VALUE;
                Intrinsics.checkNotNullParameter(mediaItemRef2, "$mediaItem");
                Intrinsics.checkNotNullParameter(opaqueDetailActivity2, "this$0");
                Intrinsics.checkNotNullParameter(bundle2, "$bundle");
                // The search assumes the list is sorted by MediaItem.COMPARATOR and looks for the
                // item stored by the item handler.
                int binarySearch = Collections.binarySearch(list, mediaItemRef2.element, MediaItem.COMPARATOR);
                Intrinsics.checkNotNullExpressionValue(list, "it");
                if (!list.isEmpty()) {
                    if (opaqueDetailActivity2.interactive) {
                        GalleryLiveDataHolder galleryLiveDataHolder = GalleryLiveDataHolder.INSTANCE;
                        // A not-found item yields a negative result, which is clamped to 0 so the
                        // view starts at the first item; for example -4 becomes 0.
                        if (binarySearch < 0) {
                            binarySearch = 0;
                        }
                        // The start index is published only while interactive is still set, before
                        // the fragment has been added here.
                        GalleryLiveDataHolder.progressLiveData.setValue(Integer.valueOf(binarySearch));
                    }
                    GalleryLiveDataHolder holder = GalleryLiveDataHolder.INSTANCE;
                    // The list is published on every non-empty delivery, so later changes are
                    // forwarded even after the fragment has been added.
                    GalleryLiveDataHolder.mediaItemsLiveData.setValue(list);
                    if (opaqueDetailActivity2.interactive) {
                        // Clearing interactive before adding means later deliveries neither add
                        // another fragment nor republish the start index.
                        opaqueDetailActivity2.interactive = false;
                        opaqueDetailActivity2.addDetailFragment(bundle2);
                        return;
                    }
                    return;
                }
                // An empty list leaves nothing to show, so the activity closes.
                opaqueDetailActivity2.finish();
                return;
        }
    }
}
