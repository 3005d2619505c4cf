/*
 * Toolbar menu handler shared by four screens: an image-viewing activity, a gallery detail
 * fragment, a library home activity and a simple-mode activity. The constructor overload chosen
 * sets type and target together, and onMenuItemClick casts target back according to type before
 * acting. Every branch returns true, so the toolbar treats each click as consumed even when the
 * item id matches nothing.
 */
package app.detail;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.fenvaro.photos.gallery.common.ui.detail.ActionViewActivity;
import com.fenvaro.photos.gallery.common.widget.BottomControlBar;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity;
import com.fenvaro.photos.gallery.ui.simple.SimpleModeActivity;

import app.prefs.PrefsManager;
import app.search.ui.SearchFragment;
import util.FragmentUtils;

import videoeditor.trimmer.videoeffects.glitch.R;

public final class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    // Selects which host the menu belongs to, see the constructors
    public final int type;
    /**
     * Held as Object because the four hosts share no common type. Its class must match type, or
     * the cast in onMenuItemClick throws.
     */
    public final Object target;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int type = this.type;
        // Starts at 0, Android's landscape request value. The rotation branches below overwrite it
        // only when portrait (1) is wanted.
        int requestedOrientation = 0;
        switch (type) {
            case 0:
                {
                    ActionViewActivity activity = (ActionViewActivity) target;
                    int i = ActionViewActivity.DEFAULT_VALUE;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    ImageItem imageItem = activity.imageItem;
                    // With no item loaded the click does nothing. Otherwise the item is passed to
                    // the info dialog through its argument bundle under media_item.
                    if (imageItem != null) {
                        MediaDetailDialog dialog = new MediaDetailDialog();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("media_item", imageItem);
                        dialog.setArguments(bundle);
                        dialog.show(activity.getSupportFragmentManager(), MediaDetailDialog.class.getSimpleName());
                    }
                    return true;
                }
            case 1:
                {
                    GalleryDetailFragment fragment = (GalleryDetailFragment) target;
                    int i = GalleryDetailFragment.INITIAL_PAGE;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    // Item ids are compared one by one with if/else; an unmatched id falls through
                    // to the shared return true.
                    int itemId = item.getItemId();
                    if (itemId == R.id.cgallery_detail_action_main) {
                        Intent intent = new Intent();
                        Context context = fragment.getContext();
                        // The intent is implicit: its action is built at run time from the package
                        // name followed by a fixed suffix.
                        intent.setAction((context == null ? null : context.getPackageName())
                                + ".com.fenvaro.photos.gallery.DETAIL_HOME");
                        Bundle arguments = fragment.getArguments();
                        if (arguments != null) {
                            // A copy of the fragment's arguments is sent, so adding the drag flag
                            // leaves the fragment's own bundle unchanged. With no arguments, the
                            // intent carries no args extra.
                            Bundle bundle = new Bundle(arguments);
                            bundle.putBoolean("args-enabled-drag", true);
                            intent.putExtra("args", bundle);
                        }
                        fragment.startActivity(intent, null);
                        ComponentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            // Back is pressed on the host after the new screen starts, which
                            // leaves the current detail view.
                            activity.onBackPressed();
                        }
                    } else if (itemId == R.id.cgallery_detail_action_info) {
                        fragment.onInfo();
                    } else if (itemId == R.id.cgallery_detail_action_share) {
                        fragment.onShare();
                    } else if (itemId == R.id.cgallery_detail_action_edit) {
                        fragment.onEdit();
                    } else if (itemId == R.id.cgallery_detail_action_favorite) {
                        MediaItem currentItem = fragment.getCurrentItem();
                        if (currentItem != null) {
                            // The icon is picked from the favorite state read before
                            // onFavoriteToggle runs. An item that is a favorite now gets the plain
                            // favorite drawable; any other item gets the selected one.
                            item.setIcon(currentItem.isFavorite() ? R.drawable.detai_toolbar_menu_favorite
                                    : R.drawable.view_ic_favorite_selected);
                            fragment.onFavoriteToggle();
                        }
                    } else if (itemId == R.id.cgallery_detail_action_delete) {
                        fragment.onDelete();
                    } else if (itemId == R.id.cgallery_detail_action_restore) {
                        fragment.onRecovery();
                    } else if (itemId == R.id.cgallery_detail_action_decryption) {
                        fragment.onDecryption();
                    } else if (itemId == R.id.cgallery_detail_action_more) {
                        BottomControlBar bottomBar = fragment.mBottomBar;
                        // Both views must be set on the fragment before this item is used; if
                        // either is missing, Kotlin's uninitialized-property exception is thrown.
                        if (bottomBar == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBottomBar");
                            throw null;
                        }
                        View attachView = fragment.mMoreWindowAttachView;
                        if (attachView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mMoreWindowAttachView");
                            throw null;
                        }
                        bottomBar.showMoreMenu(attachView);
                    } else if (itemId == R.id.cgallery_detail_action_scree_flip) {
                        int orientation = fragment.getResources().getConfiguration().orientation;
                        int rotationSetting = fragment.mRotationSetting;
                        // screenFlip is saved as 1 for a landscape request, 0 for portrait, and -1
                        // when no orientation is fixed.
                        int screenFlip = -1;
                        // With mRotationSetting 0 the button flips orientation. A portrait
                        // configuration (1) requests landscape (0) and saves 1; any other
                        // configuration requests portrait (1) and saves 0. If the fragment has no
                        // activity, -1 is still saved.
                        if (rotationSetting == 0) {
                            Activity activity = fragment.getActivity();
                            if (activity != null) {
                                if (orientation == 1) {
                                    screenFlip = 1;
                                } else {
                                    requestedOrientation = 1;
                                    screenFlip = 0;
                                }
                                activity.setRequestedOrientation(requestedOrientation);
                            }
                            PrefsManager prefsManager = fragment.mSharePreferenceManager;
                            if (prefsManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mSharePreferenceManager");
                                throw null;
                            }
                            prefsManager.setScreenFlip(screenFlip);
                        } else {
                            Activity activity = fragment.getActivity();
                            if (activity != null) {
                                // Toggle the rotation lock
                                item.setChecked(!item.isChecked());
                                if (item.isChecked()) {
                                    item.setIcon(R.drawable.ic_gallery4_ic_nav_rotation_lock);
                                    // Locking keeps the current orientation: portrait requests 1
                                    // and saves 0, while landscape leaves the request at 0 and
                                    // saves 1.
                                    if (orientation == 1) {
                                        requestedOrientation = 1;
                                        screenFlip = 0;
                                    } else {
                                        screenFlip = 1;
                                    }
                                    activity.setRequestedOrientation(requestedOrientation);
                                } else {
                                    item.setIcon(R.drawable.ic_gallery4_ic_nav_rotation_unlock);
                                    // Unlocking requests 2, Android's user-orientation value, and
                                    // saves -1 because screenFlip keeps its initial value.
                                    activity.setRequestedOrientation(2);
                                }
                                PrefsManager prefsManager = fragment.mSharePreferenceManager;
                                if (prefsManager == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("mSharePreferenceManager");
                                    throw null;
                                }
                                prefsManager.setScreenFlip(screenFlip);
                            }
                        }
                    }
                    return true;
                }
            case 2:
                {
                    LibHomeActivity activity = (LibHomeActivity) target;
                    int i = LibHomeActivity.INITIAL_VALUE;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    Integer itemId;
                    // Unlike the other branches, this one accepts a null item and treats it as no
                    // match.
                    if (item == null) {
                        itemId = null;
                    } else {
                        itemId = item.getItemId();
                    }
                    if (itemId != null && itemId.intValue() == R.id.cgallery_action_search) {
                        Fragment fragment = SearchFragment.Companion.newInstance(null);
                        // The search page receives the same args bundle the home activity was
                        // started with. It is added into the child container, tagged with the
                        // search fragment's class name.
                        fragment.setArguments(activity.getIntent().getBundleExtra("args"));
                        FragmentUtils.addFragment(activity, fragment, R.id.child_fragment_container, SearchFragment.class.getSimpleName());
                    }
                    return true;
                }
            default:
                {
                    SimpleModeActivity activity = (SimpleModeActivity) target;
                    int i = SimpleModeActivity.PHOTOS_PAGE;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    int itemId = item.getItemId();
                    // Timeline maps to UI index 0 and album to 1; other ids are ignored.
                    if (itemId == R.id.cgallery_action_timeline) {
                        activity.switchUi(0);
                    } else if (itemId == R.id.cgallery_action_album) {
                        activity.switchUi(1);
                    }
                    return true;
                }
        }
    }

    /**
     * The constructors fix the mapping: ActionViewActivity 0, GalleryDetailFragment 1,
     * LibHomeActivity 2, SimpleModeActivity 3. Type 3 is reached through the default branch, so
     * any type outside 0 to 2 is handled as SimpleModeActivity.
     */
    public MenuItemClickListener(ActionViewActivity activity) {
        type = 0;
        target = activity;
    }

    public MenuItemClickListener(LibHomeActivity activity) {
        type = 2;
        target = activity;
    }

    public MenuItemClickListener(SimpleModeActivity activity) {
        type = 3;
        target = activity;
    }

    public MenuItemClickListener(GalleryDetailFragment fragment) {
        type = 1;
        target = fragment;
    }
}
