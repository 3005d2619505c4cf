package sticker.shop;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import app.media.AlbumItem2;

public class DownloadStateObserver implements Observer<WorkInfo> {
    public final PosterShopFragment fragment;
    /**
     * The index is fixed at construction. Only the bounds check below guards it if the list
     * changes later.
     */
    public final int position;

    public DownloadStateObserver(PosterShopFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onChanged(WorkInfo info) {
        Data data = info.getProgress();
        if (data != null) {
            if (fragment.stickers == null || position >= fragment.stickers.size())
                return;
            AlbumItem2 sticker = fragment.stickers.get(position);
            // Seeded from the sticker, so states other than the three below keep its existing
            // progress.
            fragment.downloadProgress = sticker.progress;
            WorkInfo.State state = info.getState();
            if (state == WorkInfo.State.SUCCEEDED) {
                fragment.downloadProgress = 100;
                // 将状态设置为下载完成
                sticker.downloadState = 2;
            } else if (state == WorkInfo.State.RUNNING) {
                fragment.downloadProgress = data.getInt("key-download-progress", 0);
                // 将状态设置为正在下载
                sticker.downloadState = 1;
            } else if (state == WorkInfo.State.FAILED) {
                // 下载失败
                sticker.type = 1;
                // 将下载进度设置为0
                sticker.progress = 0;
                // 将图片状态设置为未下载
                sticker.downloadState = 0;
                fragment.downloadProgress = 0;
                Toast.makeText(fragment.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
            }
            // 直接更新当前正在下载的数据，无需更新全部。
            sticker.progress = fragment.downloadProgress;
            // Updates only this row instead of refreshing the whole list.
            fragment.adapter.updateItem(sticker, position);
        }
    }

}
