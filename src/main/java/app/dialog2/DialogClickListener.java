/*
 * Handles button presses in dialogs owned by a media picker, a share screen, a value callback or a
 * feedback activity. For the picker, item 0 copies and item 1 moves the selected items into the
 * album named by createAlbumName. Under scoped storage the move first asks the user for write
 * access through a MediaStore request. For the share screen, the press dismisses the dialog and,
 * for export states 0 to 2, leaves the screen by finishing the activity or by resetting the shared
 * view model and popping the back stack. The callback owner receives -1, and the feedback owner
 * finishes.
 */
package app.dialog2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import app.dialog.ValueCallback;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;

import videoeditor.trimmer.videoeffects.glitch.R;

import app.gallery.viewmodel.CGalleryPickerViewModel;
import app.util3.StorageHelper;
import app.preview.ShareFragment;
import app.editor4.EditorStateViewModel;
import app.filter.OnceValue;

/**
 * Serves click events for four kinds of dialog owner. The constructor used fixes kind, and kind
 * alone picks the branch of onClick and the cast applied to target.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final Object target;
    /**
     * Only the constructors set this value: 0 for the picker, 1 for share, 2 for the callback and
     * 3 for feedback.
     */
    public final int kind;

    public DialogClickListener(MediaPickerFragment target) {
        this.target = target;
        kind = 0;
    }

    public DialogClickListener(ShareFragment target) {
        this.target = target;
        kind = 1;
    }

    public DialogClickListener(ValueCallback target) {
        this.target = target;
        kind = 2;
    }

    public DialogClickListener(FeedbackActivity target) {
        this.target = target;
        kind = 3;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                MediaPickerFragment fragment = (MediaPickerFragment) target;
                int defaultMediaType = MediaPickerFragment.DEFAULT_MEDIA_TYPE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // which is the index of the tapped item: 0 copies, 1 moves, and any other value
                // does nothing.
                if (which != 0) {
                    if (which == 1) {
                        TextView textView = fragment.dialogTitle;
                        if (textView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mDialogTitle");
                            throw null;
                        }
                        // The title switches to the moving text before the album name is checked,
                        // so with a null createAlbumName the title changes but nothing is moved.
                        textView.setText(R.string.fenvaro_waiting_moving);
                        String albumName = fragment.createAlbumName;
                        if (albumName != null) {
                            StorageHelper storageHelper = StorageHelper.INSTANCE;
                            // With scoped storage the move goes through a MediaStore write request
                            // that the user must grant; otherwise the view model moves the items
                            // directly.
                            if (storageHelper.isScopedStorage()) {
                                // allMediaItems is replaced with the current selection, so the
                                // request covers exactly the selected items; three selected items
                                // yield three URIs.
                                fragment.allMediaItems.clear();
                                fragment.allMediaItems.addAll(fragment.selectedItems);
                                List<MediaItem> list = fragment.allMediaItems;
                                ArrayList<Uri> modifyUris = new ArrayList<>();
                                Iterator<MediaItem> it = list.iterator();
                                while (it.hasNext()) {
                                    modifyUris.add(it.next().getUri());
                                }
                                Activity activity = fragment.getActivity();
                                // If getActivity returns null, no request is sent and nothing is moved.
                                if (activity != null) {
                                    PendingIntent createWriteRequest = MediaStore.createWriteRequest(activity.getContentResolver(), modifyUris);
                                    Intrinsics.checkNotNullExpressionValue(createWriteRequest, "createWriteRequest(it.contentResolver, modifyUris)");
                                    try {
                                        // Request code 134 tags this write request when its result
                                        // comes back to the fragment, and a SendIntentException is
                                        // rethrown unchecked.
                                        fragment.startIntentSenderForResult(createWriteRequest.getIntentSender(), 134, null, 0, 0, 0, null);
                                    } catch (android.content.IntentSender.SendIntentException e) {
                                        throw new IllegalStateException(e);
                                    }
                                }
                            } else {
                                fragment.getViewModel().moveToNewAlbum(albumName, fragment.selectedItems, fragment);
                            }
                        }
                    }
                } else {
                    TextView textView2 = fragment.dialogTitle;
                    if (textView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mDialogTitle");
                        throw null;
                    }
                    // On the copy path the title also changes first, and a null album name skips
                    // the copy after that change.
                    textView2.setText(R.string.fenvaro_waiting_copying);
                    String albumName2 = fragment.createAlbumName;
                    if (albumName2 != null) {
                        CGalleryPickerViewModel viewModel = fragment.getViewModel();
                        List<MediaItem> selectedItems = fragment.selectedItems;
                        // Start copying only when no other operation is running
                        if (!viewModel.getRepository().hasMedia()) {
                            viewModel.copyToNewAlbum(albumName2, selectedItems, fragment);
                        }
                    }
                }
                return;
            case 1:
                ShareFragment shareFragment = (ShareFragment) target;
                ShareFragment.Companion companion = ShareFragment.Companion;
                Intrinsics.checkNotNullParameter(shareFragment, "this$0");
                // The dialog is dismissed first, so it closes even for export states that do
                // nothing else.
                dialog.dismiss();
                int exportState = shareFragment.exportState;
                // State 0 fires the theme trigger and then leaves the screen; states 1 and 2 set
                // atomicFlag and leave it the same way; any other state only dismisses the dialog.
                if (exportState != 0) {
                    if (exportState == 1 || exportState == 2) {
                        shareFragment.atomicFlag.set(true);
                        if (shareFragment.isReverse) {
                            Activity activity2 = shareFragment.getActivity();
                            if (activity2 != null) {
                                activity2.finish();
                            }
                            return;
                        } else {
                            EditorStateViewModel editorStateViewModel = shareFragment.shareViewModel;
                            if (editorStateViewModel == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mShareViewModel");
                                throw null;
                            }
                            editorStateViewModel.reset();
                            if (shareFragment.isAdded()) {
                                shareFragment.getParentFragmentManager().popBackStack();
                                return;
                            }
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    EditorStateViewModel editorStateViewModel2 = shareFragment.shareViewModel;
                    if (editorStateViewModel2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mShareViewModel");
                        throw null;
                    }
                    // Each press posts a new OnceValue holding Unit on the theme trigger.
                    editorStateViewModel2.getThemeTrigger().setValue(new OnceValue<>(Unit.INSTANCE));
                }
                // In reverse mode the whole activity finishes; otherwise the view model is reset,
                // and the fragment pops the back stack only while it is still added, because
                // getParentFragmentManager needs an attached fragment.
                if (shareFragment.isReverse) {
                    Activity activity3 = shareFragment.getActivity();
                    if (activity3 != null) {
                        activity3.finish();
                        return;
                    }
                    return;
                }
                EditorStateViewModel editorStateViewModel3 = shareFragment.shareViewModel;
                if (editorStateViewModel3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mShareViewModel");
                    throw null;
                }
                editorStateViewModel3.reset();
                if (shareFragment.isAdded()) {
                    shareFragment.getParentFragmentManager().popBackStack();
                    return;
                }
                return;
            case 2:
                ((ValueCallback) target).accept(-1);
                dialog.dismiss();
                return;
            case 3:
                FeedbackActivity feedbackActivity = (FeedbackActivity) target;
                int defaultState = FeedbackActivity.DEFAULT_STATE;
                // Finishing the activity is the whole response; this branch does not dismiss the
                // dialog.
                feedbackActivity.finish();
                return;
        }
    }
}
