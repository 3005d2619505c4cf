package sticker.shop;

import android.text.TextUtils;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import java.util.List;

import app.media.AlbumItem2;

/**
 * Maps work progress onto the first sticker whose groupName equals the group name reported by the
 * worker.
 */
public class DownloadProgressObserver2 implements Observer<List<WorkInfo>> {

    public final PosterShopFragment fragment;

    public DownloadProgressObserver2(PosterShopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<WorkInfo> infoList) {
        // Only the first RUNNING entry counts. With none running, nothing is updated, so finished
        // or failed work is not reflected here.
        if (infoList != null && infoList.size() > 0) {
            int size = infoList.size();
            WorkInfo runningInfo = null;
            for (int i = 0; i < size; i++) {
                WorkInfo info = infoList.get(i);
                if (info.getState() == WorkInfo.State.RUNNING) {
                    runningInfo = info;
                    break;
                }
            }
            if (runningInfo == null) return;

            Data progressData = runningInfo.getProgress();
            // Progress defaults to 0 when the key is absent.
            int progress = progressData.getInt("key-download-progress", 0);
            String groupName = progressData.getString("key-download-group-name");

            List<AlbumItem2> stickers = fragment.stickers;
            int position = -1;

            if (stickers != null && stickers.size() > 0) {
                // Without a group name no sticker can match, position stays -1, and nothing is
                // updated.
                if (!TextUtils.isEmpty(groupName)) {
                    for (int j = 0; j < fragment.stickers.size(); j++) {
                        AlbumItem2 sticker = stickers.get(j);
                        if (groupName.equals(sticker.groupName)) {
                            position = j;
                            break;
                        }
                    }
                }
            }

            if (position != -1) {
                if (fragment.adapter != null) {
                    AlbumItem2 sticker = fragment.stickers.get(position);
                    sticker.progress = progress;
                    fragment.adapter.updateItem(sticker, position);
                }
            }
        }
    }

}
