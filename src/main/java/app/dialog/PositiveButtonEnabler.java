/*
 * When the dialog is shown, enables its positive button only if the bound edit text is non-empty.
 * It has to run from onShow because getButton has no button to return before then.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import app.evnenix.MediaItemManager;

public final class PositiveButtonEnabler implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final MediaItemManager binding;

    public PositiveButtonEnabler(AlertDialog dialog, MediaItemManager mediaItemManager3) {
        this.dialog = dialog;
        this.binding = mediaItemManager3;
    }

    public final void onShow(DialogInterface dialogInterface) {
        // -1 is DialogInterface.BUTTON_POSITIVE. Null text also counts as empty.
        this.dialog.getButton(-1).setEnabled(!TextUtils.isEmpty(((AppCompatEditText) this.binding.resolver).getText()));
    }
}
