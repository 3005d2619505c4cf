package sticker.shop;

import android.text.TextUtils;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import app.media.GifItem;

import java.util.List;

/**
 * Copies progress from running download work into the matching shop item and its adapter row.
 */
public class DownloadProgressObserver implements Observer<List<WorkInfo>> {

    public final FreeStickerShopFragment fragment;

    public DownloadProgressObserver(FreeStickerShopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        if (infos != null && infos.size() > 0) {
            int workSize = infos.size();
            WorkInfo runningInfo = null;
            // Only the first RUNNING entry counts. If nothing in the list is running, the update
            // is skipped.
            for (int j = 0; j < workSize; j++) {
                WorkInfo info = infos.get(j);
                if (info.getState() == WorkInfo.State.RUNNING) {
                    runningInfo = info;
                    break;
                }
            }
            if (runningInfo == null) {
                return;
            }

            Data outputData = runningInfo.getProgress();
            // A missing progress value reads as 0.
            int progress = outputData.getInt("key-download-progress", 0);
            String groupName = outputData.getString("key-download-group-name");

            int position = -1;
            // The item is found by group name, and the first match wins. An empty or missing group
            // name updates nothing.
            if (fragment.items != null && fragment.items.size() > 0 && !TextUtils.isEmpty(groupName)) {
                for (int i = 0; i <  fragment.items.size(); i++) {
                    if (groupName.equals(fragment.items.get(i).groupName)) {
                        position = i;
                        break;
                    }
                }
            }
            // The row is updated only when a match exists and the adapter has been created.
            if (position != -1) {
                final GifItem gifItem;
                if (fragment.adapter != null) {
                    gifItem = fragment.items.get(position);
                    gifItem.progress = progress;
                    fragment.adapter.updateProgress(gifItem, position);
                }
            }
        }
    }
}
