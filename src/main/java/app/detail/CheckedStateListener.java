/*
 * Copies a CompoundButton's checked state into one boolean flag chosen by kind: a shared
 * BooleanRef for kind 0, or a field on MediaListFragment, AlbumFragment2 or AlbumFragment3 for
 * kinds 1 to 3. Each change overwrites the flag with the new state, so the flag always matches the
 * last toggle. Other listeners read these flags later, as UpdatePromptClickListener does with the
 * same BooleanRef and with isDeleteConfirmChecked.
 */
package app.detail;

import android.widget.CompoundButton;

import album.ui.AlbumFragment2;
import album.ui.AlbumFragment3;
import app.gallery.dialog.MediaListFragment;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;

public final class CheckedStateListener implements CompoundButton.OnCheckedChangeListener {
    // Selects which flag receives the checked state; set by the constructor.
    public final int kind;

    /**
     * Holds the BooleanRef for kind 0 or the fragment for kinds 1 to 3; onCheckedChanged casts it
     * according to kind.
     */
    public final Object target;

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0: {
                BooleanRef booleanRef = (BooleanRef) this.target;
                int initialPage = GalleryDetailFragment.INITIAL_PAGE;
                Intrinsics.checkNotNullParameter(booleanRef, "$mThrow2RecycleBin");
                // Writing through the BooleanRef lets every holder of the same reference see the
                // state. UpdatePromptClickListener kind 0 reads element when its delete dialog is
                // confirmed.
                booleanRef.element = isChecked;
                return;
            }
            case 1: {
                MediaListFragment mediaListFragment = (MediaListFragment) this.target;
                int defaultColumns = MediaListFragment.DEFAULT_COLUMNS;
                Intrinsics.checkNotNullParameter(mediaListFragment, "this$0");
                // MediaListFragment reads this flag in UpdatePromptClickListener kind 1 to choose
                // between moving items to trash and dropping them.
                mediaListFragment.isDeleteConfirmChecked = isChecked;
                return;
            }
            case 2: {
                AlbumFragment2 albumFragment2 = (AlbumFragment2) this.target;
                int noFlag = AlbumFragment2.NO_FLAG;
                Intrinsics.checkNotNullParameter(albumFragment2, "this$0");
                albumFragment2.recycleBinChecked = isChecked;
                return;
            }
            // The default branch serves kind 3, the value set by the AlbumFragment3 constructor.
            default: {
                AlbumFragment3 albumFragment3 = (AlbumFragment3) this.target;
                int defaultValue = AlbumFragment3.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(albumFragment3, "this$0");
                albumFragment3.deleteChecked = isChecked;
                return;
            }
        }
    }

    public CheckedStateListener(AlbumFragment2 fragment) {
        this.kind = 2;
        this.target = fragment;
    }

    public CheckedStateListener(AlbumFragment3 fragment) {
        this.kind = 3;
        this.target = fragment;
    }

    public CheckedStateListener(BooleanRef throwToRecycleBin) {
        this.kind = 0;
        this.target = throwToRecycleBin;
    }

    public CheckedStateListener(MediaListFragment fragment) {
        this.kind = 1;
        this.target = fragment;
    }
}
