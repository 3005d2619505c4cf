/*
 * Reacts to each new list of downloadable background items for a FreeBackgroundFragment. An item
 * marked downloaded (state 2) whose file path is set but missing on disk is reset to state 1 with
 * zero progress and size, and a FileRedownloadTask is started for it on a new thread. The
 * fragment's background list is then rebuilt with a placeholder first, followed by items in state
 * 0 or 2, so items just reset are left out. The list is copied into the adapter, the selected
 * position is restored and the recycler scrolls to it.
 */
package app.editor.ui2;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import java.io.File;
import java.util.List;

import app.editor.adapter.EditorFreeAdapter;
import app.media.GifItem;

public class EffectListObserver2 implements Observer<List<GifItem>> {
    public final FreeBackgroundFragment host;

    public EffectListObserver2(FreeBackgroundFragment host) {
        this.host = host;
    }

    @Override
    public void onChanged(List<GifItem> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                GifItem bean = list.get(i);
                if (bean.downloadState == 2) {
                    //已下载但本地文件不存在时，重置状态并重新下载。
                    if (!TextUtils.isEmpty(bean.path)) {
                        if (!new File(bean.path).exists()) {
                            // State 1 with zero progress makes the item count as not yet
                            // downloaded until the new download finishes.
                            bean.downloadState = 1;
                            bean.progress = 0;
                            bean.downloadedSize = 0;
                            list.set(i, bean);
                            //重新下载。
                            new Thread(new FileRedownloadTask(this, bean)).start();
                        }
                    }
                }
            }
            host.backgrounds.clear();
            // Placeholder with id -1 always sits at index 0; showColor mode selects this slot.
            GifItem defaultBean = new GifItem(-1, "free_background", "");
            host.backgrounds.add(0, defaultBean);
            for (GifItem gifItem : list) {
                if (gifItem.downloadState == 0 || gifItem.downloadState == 2) {
                    host.backgrounds.add(gifItem);
                }
            }
            EditorFreeAdapter adapter = host.backgroundAdapter;
            List<GifItem> items = host.backgrounds;
            if (items != null) {
                adapter.items.clear();
                adapter.items.addAll(items);
                adapter.notifyDataSetChanged();
            }
            // A pending path is applied only while the selection is still on the placeholder and
            // colour mode is off, then it is cleared so it is used once.
            if (host.backgroundPosition == 0 && !host.showColor && !TextUtils.isEmpty(host.pendingPath)) {
                host.backgroundPosition = host.findPathIndex(host.pendingPath);
                host.backgroundAdapter.setSelected(host.backgroundPosition);
                host.pendingPath = null;
            } else if (!host.isCustomImage) { //恢复界面显示。
                if (host.showColor) {
                    host.backgroundPosition = 0;
                } else {
                    host.backgroundPosition = host.findPathIndex(host.freePath);
                }
                host.backgroundAdapter.setSelected(host.backgroundPosition);
                host.setColorLayoutVisible(host.showColor);
            }
            // Scrolls only when the chosen index lies inside the rebuilt list.
            if (host.backgroundPosition >= 0 && host.backgroundPosition < host.backgrounds.size()) {
                host.backgroundRecycler.smoothScrollToPosition(host.backgroundPosition);
            }
        }
    }
}
