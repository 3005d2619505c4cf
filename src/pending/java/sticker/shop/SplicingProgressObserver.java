package sticker.shop;

import android.text.TextUtils;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import app.media.SlideItem;

import java.util.List;

/**
 * 功  能  描  述：下载进度监听
 */

public class SplicingProgressObserver implements Observer<List<WorkInfo>> {

    public final SplicingShopFragment splicingFragment;

    public SplicingProgressObserver( SplicingShopFragment splicingFragment) {
        this.splicingFragment = splicingFragment;
    }

    @Override
    public void onChanged(List<WorkInfo> works) {

        if (works != null && works.size() > 0) {

            // Only the first work whose b is RUNNING is used; a list with none is ignored.
            WorkInfo info = null;
            for (int i = 0, size = works.size(); i < size; i++) {
                WorkInfo work = works.get(i);
                if (work.getState() == WorkInfo.State.RUNNING) {
                    info = work;
                    break;
                }
            }

            if (info == null) {
                return;
            }

            Data data = info.getProgress();
            // Progress falls back to 0 if the key is missing. The group name in the work's data
            // picks the target: the first sticker with that groupName.
            int progress = data.getInt("key-download-progress", 0);

            String groupName = data.getString("key-download-group-name");
            int position = -1;
            if (splicingFragment.stickers != null && splicingFragment.stickers.size() > 0 && !TextUtils.isEmpty(groupName)) {
                for (int i = 0; i < splicingFragment.stickers.size(); i++) {
                    String name = splicingFragment.stickers.get(i).groupName;
                    if (groupName.equals(name)) {
                        position = i;
                        break;
                    }
                }
            }

            // No match, an empty group name or a missing adapter leaves the list untouched.
            if (position != -1 && splicingFragment.adapter != null) {
                SlideItem sticker = splicingFragment.stickers.get(position);
                sticker.progress = progress;
                splicingFragment.adapter.updateItem(sticker, position);
            }


        }

    }
}
