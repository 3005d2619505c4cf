/*
 * Bundles several unrelated click handlers into one View.OnClickListener. Each constructor stores
 * a kind code plus one or two objects, and onClick switches on that kind to cast the objects back
 * and run the matching action. The dialog-backed kinds dismiss their CenteredDialog first and then
 * act on the owning fragment: restoring the detail view's current item from the recycle bin, or
 * decrypting or restoring the selected items of a private album or recycle bin screen. Other kinds
 * clear an edit text and hide its image, forward a clicked view id to a ValueCallback before
 * closing a CustomDialogFragment, or attach an action object to an Activity. The captured objects
 * are final, so one instance always performs the same action.
 */
package app.detail;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import app.actions.CropAction;
import app.actions.GalleryAction;
import app.actions.VideoReverseAction;
import app.db.TypedCallbackAdapter;
import app.dialog.CustomDialogFragment;
import app.dialog.ValueCallback;
import app.gallery.secret.PrivateAlbumFragment;
import app.ui.widgets.CenteredDialog;

import album.ui.AlbumFragment2;
import album.ui.RecycleBinFragment;

import com.fenvaro.photos.gallery.data.bean.MediaItem;


import kotlin.jvm.internal.Intrinsics;
import videoeditor.trimmer.videoeffects.glitch.R;

public final class ActionClickListener implements View.OnClickListener {
    // Selects which action this listener performs; set by the constructor.
    public final int kind;

    /**
     * First captured object. It is the CenteredDialog for kinds 0, 1 and 3, the AppCompatEditText
     * for kind 2, the ValueCallback for kind 4, or the action object for kinds 6 to 8; onClick
     * casts it to that type.
     */
    public final Object first;

    /**
     * Second captured object. It is the owning fragment for kinds 0, 1 and 3, the
     * AppCompatImageView for kind 2, the CustomDialogFragment.LifecycleListener for kind 4, or the
     * Activity for kinds 6 to 8.
     */
    public final Object second;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The default branch handles kind 8, the value the VideoReverseAction constructor stores.
        switch (this.kind) {
            case 0: {
                CenteredDialog centeredDialog = (CenteredDialog) this.first;
                GalleryDetailFragment galleryDetailFragment = (GalleryDetailFragment) this.second;
                int initialPage = GalleryDetailFragment.INITIAL_PAGE;
                // Each checkNotNullParameter call throws if the captured object is null, so a null
                // dialog or fragment fails before anything is dismissed.
                Intrinsics.checkNotNullParameter(centeredDialog, "$dialog");
                Intrinsics.checkNotNullParameter(galleryDetailFragment, "this$0");
                // The dialog is closed before the current item is looked up, so it closes even
                // when no item is current.
                centeredDialog.dismiss();
                MediaItem item = galleryDetailFragment.getCurrentItem();
                // With no current item the click only closes the dialog.
                if (item != null) {
                    // The single item is wrapped in a one-element list for the list-based restore
                    // call, and only after that request is issued does removeItem drop it from the
                    // fragment.
                    galleryDetailFragment.getViewModel().restoreFromRecycleBin(kotlin.collections.CollectionsKt.listOf(new MediaItem[]{item}));
                    galleryDetailFragment.removeItem(item);
                    return;
                }
                return;
            }
            case 1: {
                CenteredDialog centeredDialog = (CenteredDialog) this.first;
                PrivateAlbumFragment privateAlbumFragment = (PrivateAlbumFragment) this.second;
                int initialValue = PrivateAlbumFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(centeredDialog, "$dialog");
                Intrinsics.checkNotNullParameter(privateAlbumFragment, "this$0");
                centeredDialog.dismiss();
                // The title text switches to the decrypting message before decryptItems is called
                // on the selected items, with the fragment itself passed as the second argument.
                privateAlbumFragment.getDialogTitleView().setText(privateAlbumFragment.getString(R.string.cgallery_private_decrypting));
                privateAlbumFragment.getActionViewModel().decryptItems(privateAlbumFragment.getSelectedItems(), privateAlbumFragment);
                return;
            }
            case 2: {
                AppCompatEditText appCompatEditText = (AppCompatEditText) this.first;
                AppCompatImageView appCompatImageView = (AppCompatImageView) this.second;
                int noFlag = AlbumFragment2.NO_FLAG;
                Intrinsics.checkNotNullParameter(appCompatEditText, "$editText");
                Intrinsics.checkNotNullParameter(appCompatImageView, "$imageView");
                // Passing null leaves the field empty.
                appCompatEditText.setText(null);
                // The image is hidden and takes no layout space once the text is cleared.
                appCompatImageView.setVisibility(View.GONE);
                return;
            }
            case 3: {
                CenteredDialog centeredDialog = (CenteredDialog) this.first;
                RecycleBinFragment recycleBinFragment = (RecycleBinFragment) this.second;
                int none = RecycleBinFragment.NONE;
                Intrinsics.checkNotNullParameter(centeredDialog, "$dialog");
                Intrinsics.checkNotNullParameter(recycleBinFragment, "this$0");
                centeredDialog.dismiss();
                // As in kind 1, the title is changed first, here to the recovering message, and
                // then the selected items are passed to restoreFromRecycleBin.
                recycleBinFragment.getDialogTitleView().setText(recycleBinFragment.getString(R.string.cgallery_recycler_recovering));
                recycleBinFragment.getActionViewModel().restoreFromRecycleBin(recycleBinFragment.getSelectedItems());
                return;
            }
            case 4: {
                ValueCallback valueCallback = (ValueCallback) this.first;
                CustomDialogFragment.LifecycleListener lifecycleListener = (CustomDialogFragment.LifecycleListener) this.second;
                // A click on ll_main_exit skips the callback; a click on any other view hands that
                // view's id to accept. In both cases the dialog handling below still runs.
                if (view.getId() != R.id.ll_main_exit) {
                    valueCallback.accept(view.getId());
                }
                // The listener must be a TypedCallbackAdapter whose target is a
                // CustomDialogFragment, or these casts throw ClassCastException.
                CustomDialogFragment customDialogFragment = (CustomDialogFragment) ((TypedCallbackAdapter) lifecycleListener).target;
                // Only a showing dialog is dismissed, and its lifecycleListener is cleared after
                // the dismissal; when it is not showing, the click ends after the callback.
                if (customDialogFragment.showing) {
                    customDialogFragment.dismissDialog();
                    customDialogFragment.lifecycleListener = null;
                    return;
                }
                return;
            }
            case 6: {
                GalleryAction galleryAction = (GalleryAction) this.first;
                Activity activity = (Activity) this.second;
                Intrinsics.checkNotNullParameter(galleryAction, "this$0");
                Intrinsics.checkNotNullParameter(activity, "$activity");
                // Kinds 6, 7 and 8 differ only in which action object's attach receives the
                // Activity.
                galleryAction.attach(activity);
                return;
            }
            case 7: {
                CropAction cropAction = (CropAction) this.first;
                Activity activity = (Activity) this.second;
                Intrinsics.checkNotNullParameter(cropAction, "this$0");
                Intrinsics.checkNotNullParameter(activity, "$activity");
                cropAction.attach(activity);
                return;
            }
            default: {
                VideoReverseAction videoReverseAction = (VideoReverseAction) this.first;
                Activity activity = (Activity) this.second;
                Intrinsics.checkNotNullParameter(videoReverseAction, "this$0");
                Intrinsics.checkNotNullParameter(activity, "$activity");
                videoReverseAction.attach(activity);
                return;
            }
        }
    }

    /**
     * Each constructor pairs a fixed kind with the argument types that onClick's matching branch
     * casts first and second back to. For example, this one sets kind 2, so a click clears
     * editText and hides imageView.
     */
    public ActionClickListener(AppCompatEditText editText, AppCompatImageView imageView) {
        this.kind = 2;
        this.first = editText;
        this.second = imageView;
    }

    public ActionClickListener(CenteredDialog dialog, RecycleBinFragment fragment) {
        this.kind = 3;
        this.first = dialog;
        this.second = fragment;
    }

    public ActionClickListener(CenteredDialog dialog, GalleryDetailFragment fragment) {
        this.kind = 0;
        this.first = dialog;
        this.second = fragment;
    }

    public ActionClickListener(CenteredDialog dialog, PrivateAlbumFragment fragment) {
        this.kind = 1;
        this.first = dialog;
        this.second = fragment;
    }

    public ActionClickListener(ValueCallback callback, CustomDialogFragment.LifecycleListener listener) {
        this.kind = 4;
        this.first = callback;
        this.second = listener;
    }

    public ActionClickListener(GalleryAction action, Activity activity) {
        this.kind = 6;
        this.first = action;
        this.second = activity;
    }

    public ActionClickListener(CropAction action, Activity activity) {
        this.kind = 7;
        this.first = action;
        this.second = activity;
    }

    public ActionClickListener(VideoReverseAction action, Activity activity) {
        this.kind = 8;
        this.first = action;
        this.second = activity;
    }
}
