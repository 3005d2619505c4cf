/*
 * Stores the index of the tapped single-choice item in the shared AtomicInteger, where
 * QualityClickListener reads it when OK is pressed.
 */
package app.dialog;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class SelectionClickListener implements DialogInterface.OnClickListener {
    public final AtomicInteger selection;
    public final int variant;

    public SelectionClickListener(AtomicInteger atomicInteger, int i) {
        this.variant = i;
        this.selection = atomicInteger;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        // Both variants store the tapped index the same way.
        switch (this.variant) {
            case 0:
                this.selection.set(i);
                return;
            default:
                this.selection.set(i);
                return;
        }
    }
}
