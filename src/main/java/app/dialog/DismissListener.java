/*
 * Dialog click listener that dismisses its dialog whatever button index it receives; the shared
 * INSTANCE serves every caller.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener INSTANCE = new DismissListener();

    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    public DismissListener() {
    }
}
