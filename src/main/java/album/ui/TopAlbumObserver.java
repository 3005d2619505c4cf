/*
 * Feeds LiveData emissions into an AlbumFragment2, writing straight into the owner's fields. List
 * emissions refill the album list in place and redraw every row. Progress emissions open, advance
 * or close a progress dialog, gated by the fragment's canShowProgress check.
 */
package album.ui;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.progress.ProgressData;

import java.util.List;

// kind 0 refreshes the album list, any other kind updates the progress dialog
public final class TopAlbumObserver implements Observer {
    public final int kind;
    public final AlbumFragment2 owner;

    /**
     * kind picks the branch in onChanged, so each instance must be observed only on the data type
     * its kind expects.
     */
    public TopAlbumObserver(AlbumFragment2 albumFragment, int kind) {
        this.kind = kind;
        this.owner = albumFragment;
    }

    @Override
    public final void onChanged(java.lang.Object o) {
        switch (this.kind) {
            case 0: {
                AlbumFragment2 fragment = this.owner;
                // The list is used without a null check, so the emitted value must be non-null.
                List list = (List) o;
                fragment.mAlbumList.clear();
                fragment.mAlbumList.addAll(list);
                RecyclerView.Adapter adapter = fragment.mAlbumAdapter;
                adapter.notifyDataSetChanged();
                break;
            }
            default: {
                AlbumFragment2 fragment = this.owner;
                ProgressData progress = (ProgressData) o;
                if (fragment.canShowProgress()) {
                    // A finished report resets the bar to zero with its max set to the total and
                    // shows the dialog, attaching its content view once.
                    if (progress.isFinished()) {
                        fragment.mProgressbar.setMax(progress.getTotalCount());
                        fragment.mProgressbar.setProgress(0);
                        fragment.mDialogCount.setText("0/" + progress.getTotalCount());
                        fragment.mDialog.show();
                        if (!fragment.mDialogInitialized) {
                            fragment.mDialogInitialized = true;
                            fragment.mDialog.setContentView(fragment.mDialogView);
                        }
                    } else if (progress.isPaused()) {
                        if (fragment.mDialog.isShowing()) {
                            fragment.mDialog.dismiss();
                            fragment.onProgressFinished();
                        }
                    } else {
                        // Updates are dropped while the dialog is hidden; otherwise, e.g., 7 of 20
                        // shows "7/20".
                        if (fragment.mDialog.isShowing()) {
                            fragment.mProgressbar.setProgress(progress.getProcessedCount());
                            fragment.mDialogCount.setText(progress.getProcessedCount() + "/" + progress.getTotalCount());
                        }
                    }
                }
                break;
            }
        }
    }
}
