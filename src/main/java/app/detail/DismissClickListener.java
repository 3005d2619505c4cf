/*
 * Closes a CenteredDialog on click. Every kind runs the same two steps, a null check on the
 * captured dialog followed by dismiss, so the kind records which screen created the listener but
 * does not change what a click does.
 */
package app.detail;

import android.app.Dialog;
import android.view.View;

import app.ui.widgets.CenteredDialog;

import com.fenvaro.photos.gallery.common.widget.BottomControlBar;

import album.ui.AlbumFragment2;
import album.ui.AlbumFragment3;
import album.ui.RecycleBinFragment;
import app.gallery.dialog.MediaListFragment;
import app.gallery.secret.PrivateAlbumFragment;

import kotlin.jvm.internal.Intrinsics;

public final class DismissClickListener implements View.OnClickListener {
    // Selects which dialog this listener was created for.
    public final int kind;

    /**
     * The dialog every branch dismisses. It is set once by the constructor and never replaced.
     */
    public final CenteredDialog dialog;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 to 13 and any other int, handled by default, all end in the same dismiss call;
        // the branches differ only in the name the null check reports.
        switch (this.kind) {
            case 0: {
                Dialog dialog = this.dialog;
                int initialPage = GalleryDetailFragment.INITIAL_PAGE;
                // checkNotNullParameter throws if dialog is null, so a listener built with a null
                // dialog fails on click rather than in the constructor.
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                return;
            }
            case 1: {
                Dialog dialog = this.dialog;
                int initialPage = GalleryDetailFragment.INITIAL_PAGE;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                return;
            }
            case 2: {
                Dialog dialog = this.dialog;
                int initialPage = GalleryDetailFragment.INITIAL_PAGE;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                return;
            }
            case 3: {
                Dialog dialog = this.dialog;
                int initialPage = GalleryDetailFragment.INITIAL_PAGE;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                return;
            }
            case 4: {
                Dialog dialog = this.dialog;
                int defaultColumns = MediaListFragment.DEFAULT_COLUMNS;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                return;
            }
            case 5: {
                Dialog dialog = this.dialog;
                int defaultColumns = MediaListFragment.DEFAULT_COLUMNS;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                return;
            }
            case 6: {
                Dialog dialog = this.dialog;
                int initialValue = PrivateAlbumFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                return;
            }
            case 7: {
                Dialog dialog = this.dialog;
                int defaultValue = BottomControlBar.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                return;
            }
            case 8: {
                Dialog dialog = this.dialog;
                int noFlag = AlbumFragment2.NO_FLAG;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                return;
            }
            case 9: {
                Dialog dialog = this.dialog;
                int noFlag = AlbumFragment2.NO_FLAG;
                // Here the null-check message names the value $alertDialog instead of $dialog,
                // which is the only difference from the other branches.
                Intrinsics.checkNotNullParameter(dialog, "$alertDialog");
                dialog.dismiss();
                return;
            }
            case 10: {
                Dialog dialog = this.dialog;
                int noFlag = AlbumFragment2.NO_FLAG;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                return;
            }
            case 11: {
                Dialog dialog = this.dialog;
                int defaultValue = AlbumFragment3.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                return;
            }
            case 12: {
                Dialog dialog = this.dialog;
                int defaultValue = AlbumFragment3.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                return;
            }
            case 13: {
                Dialog dialog = this.dialog;
                int none = RecycleBinFragment.NONE;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                return;
            }
            default: {
                Dialog dialog = this.dialog;
                int none = RecycleBinFragment.NONE;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                return;
            }
        }
    }

    /**
     * kind is stored as given with no range check. Any value works, because onClick sends
     * unmatched kinds to its default branch, which dismisses the dialog like the others.
     */
    public DismissClickListener(CenteredDialog centeredDialog, int kind) {
        this.kind = kind;
        // This switch has only a default branch, so the dialog is stored for every kind.
        switch (this.kind) {
            default:
                this.dialog = centeredDialog;
                return;
        }
    }
}
