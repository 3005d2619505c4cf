package app.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import app.evnenix.MediaItemManager;

/**
 * Opens the soft keyboard on the custom duration dialog's field (the binding's et_time), once the
 * field has the focus.
 */
public final class ExportRunnable implements Runnable {
    public final MediaItemManager binding;

    public ExportRunnable(MediaItemManager binding) {
        this.binding = binding;
    }

    @Override
    public void run() {
        AppCompatEditText editText = (AppCompatEditText) binding.resolver;
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
