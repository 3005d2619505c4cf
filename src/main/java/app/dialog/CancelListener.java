/*
 * Dialog click listener that dismisses its dialog whatever button index it receives; the shared
 * INSTANCE serves every caller.
 */
package app.dialog;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnClickListener {
    public static final CancelListener INSTANCE = new CancelListener();

    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    public CancelListener() {
    }
}
