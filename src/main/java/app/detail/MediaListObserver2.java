/*
 * Reacts to observed value changes for a gallery detail fragment, with one observer class serving
 * several roles chosen by the integer given at construction. Kind 0 copies a selection list into
 * the fragment and refreshes its checkbox and title. Kinds 1 and 2 store a new current index and
 * move the pager there without animation when the index is in range and not already shown. Any
 * other kind takes the full media list: it finishes the activity when the list is null or empty,
 * and otherwise replaces the fragment's list, restores the previously shown item's position, and
 * refreshes the pager, bottom bar and headers. All state lives in the fragment's fields, which
 * each branch reads and writes directly.
 */
package app.detail;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.util3.TimeFormatter;

import com.fenvaro.photos.gallery.common.widget.BottomControlBar;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.google.common.collect.Iterators;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;
import java.util.List;

/**
 * Holds no state of its own beyond the two final fields set once in the constructor, so the same
 * instance can be registered and fired repeatedly.
 */
public final class MediaListObserver2 implements Observer {
    // Selects which of the fragment's observed values this instance handles.
    public final int kind;
    /**
     * Target of every branch; all reads and writes go through this fragment's fields.
     */
    public final GalleryDetailFragment fragment;

    public MediaListObserver2(GalleryDetailFragment galleryDetailFragment, int kind) {
        this.kind = kind;
        this.fragment = galleryDetailFragment;
    }

    @Override
    public final void onChanged(Object value) {
        int kind = this.kind;
        GalleryDetailFragment galleryDetailFragment = this.fragment;
        int initialPage = GalleryDetailFragment.INITIAL_PAGE;
        switch (kind) {
            case 0:
                // Fails at once with a null-check exception if the observer was built without a
                // fragment.
                Intrinsics.checkNotNullParameter(galleryDetailFragment, "this$0");
                List<MediaItem> selectedList = (List) value;
                // A null selection leaves the previous one untouched, while a non-null list, even
                // an empty one, replaces it wholesale; clearing first keeps entries from being
                // duplicated.
                if (selectedList != null) {
                    galleryDetailFragment.mSelectedList.clear();
                    galleryDetailFragment.mSelectedList.addAll(selectedList);
                    // The checkbox and title refresh only after the copy, so they see the new
                    // selection.
                    galleryDetailFragment.updateCheckBox();
                    galleryDetailFragment.updateSelectTitle();
                    return;
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(galleryDetailFragment, "this$0");
                Integer index = (Integer) value;
                if (index != null) {
                    // The index is stored even when out of range; only the pager move below is
                    // guarded.
                    galleryDetailFragment.mCurrentIndex = index;
                    if (!galleryDetailFragment.mMediaList.isEmpty()) {
                        int currentIndex = galleryDetailFragment.mCurrentIndex;
                        // With 5 items, an index of 5 or -1 stays in mCurrentIndex but never
                        // reaches setCurrentItem.
                        if (currentIndex >= 0 && currentIndex < galleryDetailFragment.mMediaList.size()) {
                            int targetIndex = galleryDetailFragment.mCurrentIndex;
                            ViewPager2 viewPager = galleryDetailFragment.mViewPager;
                            // A null pager means the view is not set up yet; the helper always
                            // throws UninitializedPropertyAccessException, so the throw null after
                            // it is never reached.
                            if (viewPager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
                                throw null;
                            } else if (targetIndex != viewPager.getCurrentItem()) {
                                ViewPager2 pager = galleryDetailFragment.mViewPager;
                                if (pager != null) {
                                    // Passing false jumps straight to the page instead of
                                    // scrolling smoothly.
                                    pager.setCurrentItem(galleryDetailFragment.mCurrentIndex, false);
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
                                    throw null;
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            // Same handling as kind 1, for a second observed position value.
            case 2:
                Intrinsics.checkNotNullParameter(galleryDetailFragment, "this$0");
                Integer position = (Integer) value;
                if (position != null) {
                    galleryDetailFragment.mCurrentIndex = position;
                    if (!galleryDetailFragment.mMediaList.isEmpty()) {
                        int currentIndex = galleryDetailFragment.mCurrentIndex;
                        if (currentIndex >= 0 && currentIndex < galleryDetailFragment.mMediaList.size()) {
                            int targetIndex = galleryDetailFragment.mCurrentIndex;
                            ViewPager2 viewPager = galleryDetailFragment.mViewPager;
                            if (viewPager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
                                throw null;
                            } else if (targetIndex != viewPager.getCurrentItem()) {
                                ViewPager2 pager = galleryDetailFragment.mViewPager;
                                if (pager != null) {
                                    pager.setCurrentItem(galleryDetailFragment.mCurrentIndex, false);
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
                                    throw null;
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(galleryDetailFragment, "this$0");
                List<MediaItem> mediaList = (List) value;
                // With nothing left to show, the detail screen closes; if the fragment is
                // detached, getActivity gives null and nothing happens.
                if (mediaList == null || mediaList.isEmpty()) {
                    Activity activity = galleryDetailFragment.getActivity();
                    if (activity != null) {
                        activity.finish();
                        return;
                    }
                    return;
                }
                BottomControlBar bottomControlBar = galleryDetailFragment.mBottomBar;
                if (bottomControlBar != null) {
                    int size = mediaList.size();
                    // The click callback and list size are set before the equality check, so they
                    // update even when the list is unchanged.
                    bottomControlBar.setMBottomBarClickCallback(galleryDetailFragment);
                    bottomControlBar.setMDataSourceSize(size);
                    // elementsEqual needs equal length and pairwise equals; an identical list
                    // skips the whole rebuild below, including index restore and header refresh.
                    if (!Iterators.elementsEqual(galleryDetailFragment.mMediaList.iterator(), mediaList.iterator())) {
                        galleryDetailFragment.mMediaList.clear();
                        galleryDetailFragment.mMediaList.addAll(mediaList);
                        DetailPagerAdapter detailPagerAdapter = galleryDetailFragment.mAdapter;
                        if (detailPagerAdapter != null) {
                            // Runs only after mMediaList holds the new contents, and before the
                            // pager is repositioned.
                            detailPagerAdapter.refreshItemIds();
                            galleryDetailFragment.updateToolbarMenu();
                            // The old index is kept to tell afterwards whether the position moved.
                            int previousIndex = galleryDetailFragment.mCurrentIndex;
                            MediaItem currentItem = galleryDetailFragment.mCurrentItem;
                            if (currentItem != null) {
                                // binarySearch assumes mediaList is sorted by
                                // MediaItem.COMPARATOR. If the shown item is found, its new slot
                                // becomes the index: an item at 3 that now sits at 2 after an
                                // earlier one was removed gives 2. A negative (not found) result
                                // keeps the old index.
                                int binarySearch = Collections.binarySearch(mediaList, currentItem, MediaItem.COMPARATOR);
                                if (binarySearch >= 0) {
                                    galleryDetailFragment.mCurrentIndex = binarySearch;
                                }
                            }
                            ViewPager2 viewPager = galleryDetailFragment.mViewPager;
                            if (viewPager != null) {
                                viewPager.setCurrentItem(galleryDetailFragment.mCurrentIndex, false);
                                // Only when the index stayed the same is the whole adapter
                                // notified, so the page at that position is rebound with the new
                                // list's data.
                                if (Math.abs(galleryDetailFragment.mCurrentIndex - previousIndex) == 0) {
                                    RecyclerView.Adapter adapter = galleryDetailFragment.mAdapter;
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                                        throw null;
                                    }
                                }
                                int shownIndex = galleryDetailFragment.mCurrentIndex;
                                // The index can be out of range, for example an old index of 7
                                // kept after the list shrank to 5, so the headers update only for
                                // a valid index.
                                if (shownIndex >= 0 && shownIndex < mediaList.size()) {
                                    MediaItem shownItem = mediaList.get(galleryDetailFragment.mCurrentIndex);
                                    FrameLayout videoLayout = galleryDetailFragment.mVideoLayout;
                                    if (videoLayout == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("mVideoLayout");
                                        throw null;
                                    }
                                    // 0 and 8 are View.VISIBLE and View.GONE: the video layout
                                    // shows only when the current item is a VideoItem.
                                    videoLayout.setVisibility(shownItem instanceof VideoItem ? 0 : 8);
                                    BottomControlBar bottomBar = galleryDetailFragment.mBottomBar;
                                    if (bottomBar != null) {
                                        bottomBar.setMediaItem(shownItem);
                                        TextView titleView = galleryDetailFragment.mTitle;
                                        if (titleView != null) {
                                            titleView.setText(shownItem.displayName);
                                            TextView subTitleView = galleryDetailFragment.mSubTitle;
                                            if (subTitleView != null) {
                                                // The subtitle shows the item's date-added value as
                                                // formatted by TimeFormatter.
                                                long date = shownItem.getDateAdded();
                                                                                                subTitleView.setText(TimeFormatter.INSTANCE.formatTime(date));
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("mSubTitle");
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("mTitle");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("mBottomBar");
                                        throw null;
                                    }
                                }
                                // Record whether the list holds videos and images; stop once both are seen.
                                int count = mediaList.size();
                                int i = 0;
                                // These flags are only ever set to true here and never cleared, so
                                // they carry over from earlier list updates. Returning ends
                                // onChanged, and since this loop is the last step nothing else is
                                // skipped.
                                while (true) {
                                    if (i < count) {
                                        MediaItem item = mediaList.get(i);
                                        if (item instanceof VideoItem) {
                                            galleryDetailFragment.mContainVideo = true;
                                            if (galleryDetailFragment.mContainImage) {
                                                return;
                                            }
                                            i++;
                                        } else if (item instanceof ImageItem) {
                                            galleryDetailFragment.mContainImage = true;
                                            if (galleryDetailFragment.mContainVideo) {
                                                return;
                                            }
                                            i++;
                                        } else {
                                            // Items that are neither videos nor images do not
                                            // affect either flag.
                                            i++;
                                        }
                                    } else {
                                        return;
                                    }
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("adapter");
                            throw null;
                        }
                    }
                } else {
                    // The bottom bar must exist before any list is applied; otherwise the helper
                    // throws here.
                    Intrinsics.throwUninitializedPropertyAccessException("mBottomBar");
                    throw null;
                }
        }
    }
}
