/*
 * Feeds LiveData emissions into an album fragment's views, writing straight into the owner's
 * fields rather than keeping state of its own. List emissions refill the fragment's album list in
 * place and redraw the whole adapter. Progress emissions open, advance or close a dialog with a
 * bar and a processed/total counter, but only while the adapter reports itself active.
 */
package album.ui;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.AlbumAdapter;
import app.progress.ProgressData;

import java.util.List;

// kind 0 refreshes the album list, any other kind updates the progress dialog
public final class AlbumObserver implements Observer {
    public final int kind;
    public final AlbumFragment3 owner;

    /**
     * Callers must register kind 0 only on list data and any other kind only on progress data, or
     * the casts in onChanged fail.
     */
    public AlbumObserver(AlbumFragment3 albumFragment, int kind) {
        this.kind = kind;
        this.owner = albumFragment;
    }

    @Override
    public final void onChanged(java.lang.Object o) {
        switch (this.kind) {
            case 0: {
                AlbumFragment3 fragment = this.owner;
                List list = (List) o;
                // A null list leaves the current rows unchanged.
                if (list != null) {
                    fragment.mAlbumList.clear();
                    fragment.mAlbumList.addAll(list);
                    RecyclerView.Adapter adapter = fragment.mAlbumAdapter;
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            default: {
                AlbumFragment3 fragment = this.owner;
                ProgressData progress = (ProgressData) o;
                AlbumAdapter adapter = fragment.mAlbumAdapter;
                if (adapter.getActive()) {
                    // A finished report resets the bar to 0 with its max set to the total, e.g.
                    // "0/12", and shows the dialog; the content view is attached only the first
                    // time.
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
