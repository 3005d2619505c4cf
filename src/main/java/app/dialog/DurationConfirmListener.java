/*
 * OK handler for the custom-duration dialog. It reads the edit text from the binding, parses it as
 * a float, passes the number to the callback, and then always dismisses the dialog.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatEditText;

import app.evnenix.MediaItemManager;

public final class DurationConfirmListener implements DialogInterface.OnClickListener {
    public final MediaItemManager binding;
    public final ValueCallback<Float> callback;

    public DurationConfirmListener(MediaItemManager mediaItemManager2, ValueCallback<Float> valueCallback) {
        this.binding = mediaItemManager2;
        this.callback = valueCallback;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        MediaItemManager mediaItemManager = this.binding;
        ValueCallback callback = this.callback;
        // The cast relies on resolver being the edit text, as DurationDialogFactory also assumes.
        Editable text = ((AppCompatEditText) mediaItemManager.resolver).getText();
        if (text != null) {
            String durationText = text.toString();
            // Null or empty text skips the callback but still reaches the dismiss below.
            if (!TextUtils.isEmpty(durationText)) {
                try {
                    callback.accept(Float.parseFloat(durationText));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        dialogInterface.dismiss();
    }
}
