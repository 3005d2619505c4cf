/*
 * Runs one of two UI steps for a MediaPickerFragment, and the kind passed to the constructor picks
 * which one. Kind 0 ends the picker: it posts a MemoryUpdatedEvent on the default EventBus,
 * dismisses the progress dialog if it is showing, and finishes the host activity. Any other kind
 * prepares the progress dialog for a batch whose size is pendingScrollPosition, resets the bar and
 * count text to zero, and shows it. Both branches read the fragment's dialog fields directly, so
 * the fragment must create them before this runnable runs.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.events.MemoryUpdatedEvent;

import org.greenrobot.eventbus.EventBus;

import kotlin.jvm.internal.Intrinsics;

public final class ActionRunnable implements Runnable {

    public final MediaPickerFragment dialog;
    /**
     * Selects the branch in run: 0 closes the picker, and every other value shows the progress
     * dialog.
     */
    public final int kind;

    public ActionRunnable(MediaPickerFragment dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int isShowing = 0;
        switch (kind) {
            case 0:
                MediaPickerFragment fragment = this.dialog;
                int defaultMediaType = MediaPickerFragment.DEFAULT_MEDIA_TYPE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                EventBus.getDefault().post(new MemoryUpdatedEvent());
                Dialog dialog = fragment.progressDialog;
                // Only a dialog that exists and is showing is dismissed; a null or hidden dialog
                // is left alone.
                if (dialog != null && dialog.isShowing()) {
                    isShowing = 1;
                }
                if (isShowing != 0) {
                    AlertDialog shownDialog = fragment.progressDialog;
                    if (shownDialog != null) {
                        shownDialog.dismiss();
                    }
                }
                // If getActivity returns null, nothing is finished, but the event was still posted.
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.finish();
                    return;
                }
                return;
            default:
                MediaPickerFragment fragment2 = this.dialog;
                int defaultMediaType2 = MediaPickerFragment.DEFAULT_MEDIA_TYPE;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                int pendingScrollPosition = fragment2.pendingScrollPosition;
                // Batches of five or fewer get no dialog. For example, pendingScrollPosition 12
                // shows it with max 12 and text "0/12", while 5 returns at once.
                if (pendingScrollPosition > 5) {
                    ProgressBar progressBar = fragment2.progressBar;
                    if (progressBar == null) {
                        // The Kotlin helper always throws UninitializedPropertyAccessException, so
                        // a missing view stops the method here, before the dialog is shown.
                        Intrinsics.throwUninitializedPropertyAccessException("mProgressBar");
                        throw null;
                    }
                    progressBar.setMax(pendingScrollPosition);
                    ProgressBar progressBar2 = fragment2.progressBar;
                    if (progressBar2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mProgressBar");
                        throw null;
                    }
                    progressBar2.setProgress(0);
                    TextView textView = fragment2.dialogCount;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mDialogCount");
                        throw null;
                    }
                    textView.setText("0/" + fragment2.pendingScrollPosition);
                    Dialog dialog2 = fragment2.progressDialog;
                    // checkNotNull throws if progressDialog was never created, unlike branch 0,
                    // which accepts a null dialog.
                    Intrinsics.checkNotNull(dialog2);
                    dialog2.show();
                    AlertDialog shownDialog2 = fragment2.progressDialog;
                    Intrinsics.checkNotNull(shownDialog2);
                    // The content view is set after show(), through the AppCompat delegate, so the
                    // dialog displays the fragment's own dialogView that holds the bar and the
                    // count.
                    View view = fragment2.dialogView;
                    if (view != null) {
                        shownDialog2.getDelegate().setContentView(view);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mDialogView");
                        throw null;
                    }
                } else {
                    return;
                }
        }
    }
}
