/*
 * Handles confirm clicks for several dialogs through one View.OnClickListener, with a kind code
 * picking the branch and one or two captured objects cast back inside it. Kinds 0 to 3 first
 * dismiss their CenteredDialog. They then decrypt the detail view's current item, store true under
 * key_privacy_tips in the default preferences, or start deleting the selected albums of
 * AlbumFragment2 or AlbumFragment3 through getAlbumDetail with a delete request listener. Kinds 4
 * and 5 attach a VideoCompressAction or PhotoEditAction to an Activity. The captured objects are
 * final, so each instance always performs one action.
 */
package app.detail;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.actions.PhotoEditAction;
import app.actions.VideoCompressAction;
import app.gallery.album.AlbumAdapter;
import app.gallery.album.AlbumAdapter2;
import app.gallery.secret.PrivateAlbumFragment;
import app.prefs.PrefsManager;
import app.ui.widgets.CenteredDialog;

import album.ui.AlbumFragment2;
import album.ui.AlbumFragment3;
import album.ui.AlbumMediaDeleteRequestListener;
import album.ui.MediaDeleteRequestListener;

import com.fenvaro.photos.gallery.data.bean.AlbumItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public final class DialogConfirmListener implements View.OnClickListener {
    // Selects which confirmation this listener handles; set by the constructor.
    public final int kind;

    /**
     * Captured CenteredDialog for kinds 0 to 3, or the action object for kinds 4 and 5.
     */
    public final Object first;

    /**
     * Captured fragment for kinds 0 to 3, or the Activity for kinds 4 and 5.
     */
    public final Object second;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                CenteredDialog centeredDialog = (CenteredDialog) this.first;
                GalleryDetailFragment galleryDetailFragment = (GalleryDetailFragment) this.second;
                int initialPage = GalleryDetailFragment.INITIAL_PAGE;
                Intrinsics.checkNotNullParameter(centeredDialog, "$dialog");
                Intrinsics.checkNotNullParameter(galleryDetailFragment, "this$0");
                centeredDialog.dismiss();
                MediaItem item = galleryDetailFragment.getCurrentItem();
                // With no current item nothing is decrypted. Otherwise the item goes into a
                // mutable one-element list, and the fragment is passed to decryptItems alongside
                // it.
                if (item != null) {
                    galleryDetailFragment.getViewModel().decryptItems(kotlin.collections.CollectionsKt.mutableListOf(new MediaItem[]{item}), galleryDetailFragment);
                    return;
                }
                return;
            }
            case 1: {
                CenteredDialog centeredDialog = (CenteredDialog) this.first;
                Fragment privateAlbumFragment = (PrivateAlbumFragment) this.second;
                int initialValue = PrivateAlbumFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(centeredDialog, "$dialog");
                Intrinsics.checkNotNullParameter(privateAlbumFragment, "this$0");
                centeredDialog.dismiss();
                // apply updates the in-memory preferences at once and writes to disk in the
                // background. A later read of key_privacy_tips through the same preferences
                // therefore sees true immediately.
                SharedPreferences.Editor editor = PrefsManager.Companion.getInstance(privateAlbumFragment.requireContext()).getDefaultPrefs().edit();
                editor.putBoolean("key_privacy_tips", true);
                editor.apply();
                return;
            }
            case 2: {
                CenteredDialog centeredDialog = (CenteredDialog) this.first;
                AlbumFragment2 albumFragment2 = (AlbumFragment2) this.second;
                int noFlag = AlbumFragment2.NO_FLAG;
                Intrinsics.checkNotNullParameter(centeredDialog, "$dialog");
                Intrinsics.checkNotNullParameter(albumFragment2, "this$0");
                centeredDialog.dismiss();
                // A null adapter makes throwUninitializedPropertyAccessException throw for
                // mAlbumAdapter; the throw null after it is never reached.
                AlbumAdapter2 albumAdapter2 = albumFragment2.mAlbumAdapter;
                if (albumAdapter2 != null) {
                    List<AlbumItem> selectedItems = albumAdapter2.getSelectedItems();
                    // mDialogTitle must also be set. The title changes to the waiting-deleting
                    // text before the delete request starts.
                    TextView textView = albumFragment2.mDialogTitle;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mDialogTitle");
                        throw null;
                    }
                    textView.setText(albumFragment2.getString(R.string.fenvaro_waiting_deleting));
                    // getAlbumDetail receives the adapter's selected albums together with a
                    // MediaDeleteRequestListener built around this fragment.
                    albumFragment2.getViewModel().getAlbumDetail(selectedItems, new MediaDeleteRequestListener(albumFragment2));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mAlbumAdapter");
                throw null;
            }
            case 3: {
                CenteredDialog centeredDialog = (CenteredDialog) this.first;
                AlbumFragment3 albumFragment3 = (AlbumFragment3) this.second;
                int defaultValue = AlbumFragment3.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(centeredDialog, "$dialog");
                Intrinsics.checkNotNullParameter(albumFragment3, "this$0");
                centeredDialog.dismiss();
                // Same sequence as kind 2, but using AlbumFragment3's adapter and an
                // AlbumMediaDeleteRequestListener.
                AlbumAdapter albumAdapter = albumFragment3.mAlbumAdapter;
                if (albumAdapter != null) {
                    List<AlbumItem> selectedItems = albumAdapter.getSelectedItems();
                    TextView textView = albumFragment3.mDialogTitle;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mDialogTitle");
                        throw null;
                    }
                    textView.setText(albumFragment3.getString(R.string.fenvaro_waiting_deleting));
                    albumFragment3.getViewModel().getAlbumDetail(selectedItems, new AlbumMediaDeleteRequestListener(albumFragment3));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mAlbumAdapter");
                throw null;
            }
            case 4: {
                VideoCompressAction videoCompressAction = (VideoCompressAction) this.first;
                Activity activity = (Activity) this.second;
                Intrinsics.checkNotNullParameter(videoCompressAction, "this$0");
                Intrinsics.checkNotNullParameter(activity, "$activity");
                videoCompressAction.attach(activity);
                return;
            }
            // The default branch serves kind 5, the value set by the PhotoEditAction constructor.
            default: {
                PhotoEditAction photoEditAction = (PhotoEditAction) this.first;
                Activity activity = (Activity) this.second;
                Intrinsics.checkNotNullParameter(photoEditAction, "this$0");
                Intrinsics.checkNotNullParameter(activity, "$activity");
                photoEditAction.attach(activity);
                return;
            }
        }
    }

    /**
     * Each constructor fixes the kind whose branch in onClick casts first and second back to these
     * argument types. For example, this one sets kind 2, so a click deletes AlbumFragment2's
     * selected albums.
     */
    public DialogConfirmListener(CenteredDialog dialog, AlbumFragment2 fragment) {
        this.kind = 2;
        this.first = dialog;
        this.second = fragment;
    }

    public DialogConfirmListener(CenteredDialog dialog, AlbumFragment3 fragment) {
        this.kind = 3;
        this.first = dialog;
        this.second = fragment;
    }

    public DialogConfirmListener(CenteredDialog dialog, GalleryDetailFragment fragment) {
        this.kind = 0;
        this.first = dialog;
        this.second = fragment;
    }

    public DialogConfirmListener(CenteredDialog dialog, PrivateAlbumFragment fragment) {
        this.kind = 1;
        this.first = dialog;
        this.second = fragment;
    }

    public DialogConfirmListener(VideoCompressAction action, Activity activity) {
        this.kind = 4;
        this.first = action;
        this.second = activity;
    }

    public DialogConfirmListener(PhotoEditAction action, Activity activity) {
        this.kind = 5;
        this.first = action;
        this.second = activity;
    }
}
