/*
 * Tracks one work request and mirrors its state onto the item at a fixed position in the
 * fragment's items list. It then asks the adapter to redraw that row.
 */
package sticker.shop;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import app.media.GifItem;

public class WorkStateObserver implements Observer<WorkInfo> {
    public final FreeStickerShopFragment fragment;
    public final int position;

    public WorkStateObserver(FreeStickerShopFragment fragment, final int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onChanged(WorkInfo workInfo) {
        Data outputData = workInfo.getProgress();

        if (outputData != null) {
            // A position past the end of the list, for example after the list has shrunk, is
            // ignored.
            if (fragment.items == null || position >= fragment.items.size()) {
                return;
            }

            final GifItem item = fragment.items.get(position);
            fragment.downloadProgress = item.progress;
            // SUCCEEDED sets progress 100 and status 2. RUNNING takes the reported progress and
            // sets status 1. FAILED shows a toast and sets status 0. Any other state keeps the
            // item's previous progress.
            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                fragment.downloadProgress = 100;
                item.downloadStatus = 2;
            } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                fragment.downloadProgress = outputData.getInt("key-download-progress", 0);
                item.downloadStatus = 1;
            } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                Toast.makeText(fragment.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                item.downloadStatus = 0;
            }
            item.progress = fragment.downloadProgress;
            fragment.adapter.updateProgress(item, position);
        }
    }
}
