/*
 * Dialog button listener that dismisses its dialog on any click; mode 0 and every other mode reach
 * the same dismiss call.
 */
package app.preview;

import android.content.DialogInterface;

final public class DismissClickListener implements DialogInterface.OnClickListener {

    final public int mode;

    public DismissClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    final public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
        }
    }

    /**
     * Both shared instances therefore behave identically.
     */
    static final public DismissClickListener DISMISS_ON_CLICK = new DismissClickListener(1), CLOSE_ON_CLICK = new DismissClickListener(0);
}
