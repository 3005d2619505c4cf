/*
 * Applies one int value to a UI target, and the constructor fixes both the target type and the
 * branch that run takes. For the media picker, the value is the current progress, written to the
 * bar and the count text while the progress dialog is showing. For the album fragment, it is a
 * selection count shown by the selected controller. For the recycle bin, it is a checked count
 * that enables or disables both action buttons. For the bubble seek bar, it is a number whose
 * digit pattern sizes the bubble text.
 */
package app.dialog2;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.fenvaro.photos.gallery.common.widget.SelectedControllerView;
import com.fenvaro.videoeditor.widget.view.BubbleSeekBar;

import java.util.Objects;

import album.ui.AlbumFragment3;
import album.ui.RecycleBinFragment;
import kotlin.jvm.internal.Intrinsics;

public final class DialogRunnable implements Runnable {

    public final Object target;
    public final int value;
    /**
     * Fixed by the constructor used: 0 for the picker, 1 for the album, 2 for the recycle bin and
     * 3 for the seek bar; run treats any kind other than 0 to 2 as the seek bar.
     */
    public final int kind;

    public DialogRunnable(MediaPickerFragment target, int value) {
        this.target = target;
        this.value = value;
        this.kind = 0;
    }

    public DialogRunnable(AlbumFragment3 target, int value) {
        this.target = target;
        this.value = value;
        this.kind = 1;
    }

    public DialogRunnable(RecycleBinFragment target, int value) {
        this.target = target;
        this.value = value;
        this.kind = 2;
    }

    public DialogRunnable(BubbleSeekBar target, int value) {
        this.target = target;
        this.value = value;
        this.kind = 3;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean flag = true;
        switch (kind) {
            case 0:
                MediaPickerFragment fragment = (MediaPickerFragment) target;
                int progress = this.value;
                int defaultMediaType = MediaPickerFragment.DEFAULT_MEDIA_TYPE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Dialog dialog = fragment.progressDialog;
                Intrinsics.checkNotNull(dialog);
                // Updates are dropped while the dialog is hidden, so progress that arrives after
                // dismissal changes nothing.
                if (dialog.isShowing()) {
                    ProgressBar progressBar = fragment.progressBar;
                    if (progressBar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mProgressBar");
                        throw null;
                    }
                    progressBar.setProgress(progress);
                    TextView textView = fragment.dialogCount;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mDialogCount");
                        throw null;
                    }
                    textView.setText(progress + "/" + fragment.pendingScrollPosition);
                    // Progress within two of the total counts as finished: with a total of 20,
                    // progress 18 dismisses the dialog and 17 does not.
                    if (Math.abs(progress - fragment.pendingScrollPosition) <= 2) {
                        AppCompatDialog shownDialog = fragment.progressDialog;
                        Intrinsics.checkNotNull(shownDialog);
                        shownDialog.dismiss();
                    }
                }
                return;
            case 1:
                AlbumFragment3 albumFragment3 = (AlbumFragment3) target;
                int selectedCount = value;
                int defaultValue = AlbumFragment3.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(albumFragment3, "this$0");
                LinearLayout linearLayout = albumFragment3.selectedController;
                // The controller is shown before it is updated, and each step is skipped if the
                // controller is null.
                if (linearLayout != null) {
                    linearLayout.setVisibility(View.VISIBLE);
                }
                SelectedControllerView selectedControllerView = albumFragment3.selectedController;
                if (selectedControllerView != null) {
                    selectedControllerView.updateForCount(selectedCount);
                    return;
                }
                return;
            case 2:
                RecycleBinFragment recycleBinFragment = (RecycleBinFragment) target;
                int checkedCount = value;
                int noneValue = RecycleBinFragment.NONE;
                Intrinsics.checkNotNullParameter(recycleBinFragment, "this$0");
                View deleteButton = recycleBinFragment.deleteButton;
                if (deleteButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mDeleteBtn");
                    throw null;
                }
                // Both buttons follow the same rule: enabled for any nonzero count and disabled at
                // 0, so a negative count enables them too.
                deleteButton.setEnabled(checkedCount != 0);
                View recoverButton = recycleBinFragment.recoverButton;
                if (recoverButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mRecoverBtn");
                    throw null;
                }
                if (checkedCount == 0) {
                    flag = false;
                }
                recoverButton.setEnabled(flag);
                return;
            default:
                BubbleSeekBar bubbleSeekBar = (BubbleSeekBar) target;
                // Digits become zeros, so 137 is measured as "000" and -45 as "-00"; only the sign
                // and the digit count affect the width.
                int bubbleValue = this.value;
                // Throws NullPointerException when the seek bar has no text formatter, before any
                // width is measured.
                Objects.requireNonNull(bubbleSeekBar.textFormatter);
                // Every digit replaced by "0" to size the bubble text
                bubbleSeekBar.updateTextWidth(String.valueOf(bubbleValue).replaceAll("\\d", "0"));
                return;
        }
    }
}
