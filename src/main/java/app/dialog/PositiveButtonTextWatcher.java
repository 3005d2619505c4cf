/*
 * Keeps the dialog's positive button enabled only while the watched text is non-empty, checking on
 * every change.
 */
package app.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;

public class PositiveButtonTextWatcher implements TextWatcher {
    public final AlertDialog dialog;

    public PositiveButtonTextWatcher(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // XOR with true negates isEmpty, so "" disables the button and "2.5" enables it. The
        // before and after callbacks do nothing.
        this.dialog.getButton(-1).setEnabled(true ^ TextUtils.isEmpty(charSequence));
    }

    public void afterTextChanged(Editable editable) {
    }
}
