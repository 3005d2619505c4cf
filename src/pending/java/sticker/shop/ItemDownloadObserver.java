package sticker.shop;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import app.media.SlideItem;

/**
 * 功  能  描  述：单项下载状态监听
 */

public class ItemDownloadObserver implements Observer<WorkInfo> {

    public final SplicingShopFragment fragment;
    /**
     * Index into fragment.stickers taken at construction; indexes past the current size are
     * ignored.
     */
    public final int position;


    public ItemDownloadObserver(SplicingShopFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onChanged(WorkInfo info) {

        if (info.getProgress() == null) {
            return;
        }

        Data data = info.getProgress();
        if (fragment.stickers == null) {
            return;
        }

        if (position >= fragment.stickers.size()) {
            return;
        }

        SlideItem sticker = fragment.stickers.get(position);

        // Starts from the item's own progress, so any state other than SUCCEEDED, RUNNING or
        // FAILED writes that progress back unchanged.
        fragment.downloadProgress = sticker.progress;

        if (info.getState() == WorkInfo.State.SUCCEEDED) {
            fragment.downloadProgress = 100;
            sticker.downloadState = 2;
        } else if (info.getState() == WorkInfo.State.RUNNING) {
            fragment.downloadProgress = data.getInt("key-download-progress", 0);
            sticker.downloadState = 1;
        } else if (info.getState() == WorkInfo.State.FAILED) {
            // Same reset values SplicingShopFragment uses for a vanished local file.
            sticker.state = 1;
            sticker.progress = 0;
            sticker.downloadState = 0;
            fragment.downloadProgress = 0;
            Toast.makeText(fragment.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
        }

        sticker.progress = fragment.downloadProgress;
        fragment.adapter.updateItem(sticker, position);

    }


}
