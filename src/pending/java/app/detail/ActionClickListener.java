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

import cc.Util;

import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * One listener type serving several unrelated click actions. The kind field picks the branch, and
 * first and second hold the two objects that branch casts back. Each constructor fixes kind to
 * match its own argument types, and kind is final, so the casts in onClick line up with what was
 * stored.
 */
public final class ActionClickListener implements View.OnClickListener {
    // Selects which action this listener performs; set by the constructor.
    public final int kind;

    /**
     * Its type depends on kind: a dialog, an edit text, a callback, a track adapter or an action.
     */
    public final Object first;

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
                // The dialog closes first. The item is then read at click time, so with no current
                // item only the dismissal happens.
                centeredDialog.dismiss();
                MediaItem item = galleryDetailFragment.getCurrentItem();
                if (item != null) {
                    galleryDetailFragment.getViewModel().restoreFromRecycleBin(df.b_2.m(new MediaItem[]{item}));
                    // The item is removed only after the restore call has been handed a one-item
                    // list wrapping it.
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
                // The title text is set before decryption starts, so the dialog shows the
                // decrypting text while the work runs.
                privateAlbumFragment.getDialogTitleView().setText(privateAlbumFragment.r1(R.string.cgallery_private_decrypting));
                privateAlbumFragment.getActionViewModel().decryptItems(privateAlbumFragment.getSelectedItems(), privateAlbumFragment);
                return;
            }
            case 2: {
                AppCompatEditText appCompatEditText = (AppCompatEditText) this.first;
                AppCompatImageView appCompatImageView = (AppCompatImageView) this.second;
                int noFlag = AlbumFragment2.NO_FLAG;
                Intrinsics.checkNotNullParameter(appCompatEditText, "$editText");
                Intrinsics.checkNotNullParameter(appCompatImageView, "$imageView");
                appCompatEditText.setText(null);
                // 8 is View.GONE. The image is hidden and takes no layout space once the text is
                // cleared.
                appCompatImageView.setVisibility(8);
                return;
            }
            case 3: {
                CenteredDialog centeredDialog = (CenteredDialog) this.first;
                RecycleBinFragment recycleBinFragment = (RecycleBinFragment) this.second;
                int none = RecycleBinFragment.NONE;
                Intrinsics.checkNotNullParameter(centeredDialog, "$dialog");
                Intrinsics.checkNotNullParameter(recycleBinFragment, "this$0");
                centeredDialog.dismiss();
                recycleBinFragment.getDialogTitleView().setText(recycleBinFragment.r1(R.string.cgallery_recycler_recovering));
                recycleBinFragment.getActionViewModel().restoreFromRecycleBin(recycleBinFragment.getSelectedItems());
                return;
            }
            case 4: {
                ValueCallback valueCallback = (ValueCallback) this.first;
                CustomDialogFragment.LifecycleListener lifecycleListener = (CustomDialogFragment.LifecycleListener) this.second;
                // The exit view does not report its id. Every other clicked view's id reaches the
                // callback before the dialog is closed.
                if (view.getId() != R.id.ll_main_exit) {
                    valueCallback.onValue(view.getId());
                }
                // The listener must be a TypedCallbackAdapter whose target is a
                // CustomDialogFragment; anything else fails this cast.
                CustomDialogFragment customDialogFragment = (CustomDialogFragment) ((TypedCallbackAdapter) lifecycleListener).target;
                if (customDialogFragment.showing) {
                    customDialogFragment.dismissDialog();
                    // The listener reference is cleared only when a dismissal happened. If the
                    // dialog was not showing, neither step runs.
                    customDialogFragment.lifecycleListener = null;
                    return;
                }
                return;
            }
            case 5: {
                StyledPlayerControlView.l_2 trackAdapter = (StyledPlayerControlView.l_2) this.first;
                StyledPlayerControlView.k_2 track = (StyledPlayerControlView.k_2) this.second;
                // Nothing happens, and the popup stays open, unless both the track info and the
                // player's selector are present.
                if (trackAdapter.f != null) {
                    DefaultTrackSelector selector = trackAdapter.this$0.F0;
                    if (selector != null) {
                        // Apply the clicked track through the selector's parameters.
                        DefaultTrackSelector.d_2 builder = selector.d().a();
                        // Only the index equal to track.a gets the clicked override and g with
                        // false. Every other listed index gets e and g with true.
                        for (int i = 0; i < trackAdapter.d.size(); i++) {
                            int intValue = trackAdapter.d.get(i).intValue();
                            if (intValue == track.a) {
                                com.google.android.exoplayer2.trackselection.c_2.a_2 trackInfo = trackAdapter.f;
                                Objects.requireNonNull(trackInfo);
                                TrackGroupArray trackGroupArray = trackInfo.c[intValue];
                                DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(track.b, track.c);
                                Map<TrackGroupArray, DefaultTrackSelector.SelectionOverride> map = builder.H.get(intValue);
                                // The per-index map is created on first use so the override has
                                // somewhere to be stored.
                                if (map == null) {
                                    map = new HashMap<>();
                                    builder.H.put(intValue, map);
                                }
                                // When an equal override is already stored for the same group, the
                                // map is left as it is.
                                if (!(map.containsKey(trackGroupArray) && Util.areEqual(map.get(trackGroupArray), selectionOverride))) {
                                    map.put(trackGroupArray, selectionOverride);
                                }
                                builder.g(intValue, false);
                            } else {
                                builder.e(intValue);
                                builder.g(intValue, true);
                            }
                        }
                        DefaultTrackSelector trackSelector = trackAdapter.this$0.F0;
                        // The selector is read again here and must still be non-null. Otherwise
                        // this throws after the builder was filled but before anything is applied.
                        Objects.requireNonNull(trackSelector);
                        trackSelector.i(builder);
                        // The adapter is updated and the popup dismissed only after the new
                        // parameters were handed to the selector.
                        trackAdapter.Q(track.d);
                        trackAdapter.this$0.C0.dismiss();
                        return;
                    }
                }
                return;
            }
            case 6: {
                GalleryAction galleryAction = (GalleryAction) this.first;
                Activity activity = (Activity) this.second;
                Intrinsics.checkNotNullParameter(galleryAction, "this$0");
                Intrinsics.checkNotNullParameter(activity, "$activity");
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
                // Default covers kind 8, the only value its constructor sets.
                return;
            }
        }
    }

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

    public ActionClickListener(StyledPlayerControlView.l_2 trackAdapter, StyledPlayerControlView.k_2 track) {
        this.kind = 5;
        this.first = trackAdapter;
        this.second = track;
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
