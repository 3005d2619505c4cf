/*
 * Background job that gives one item back to the host fragment's downloader to fetch again.
 */
package app.editor.ui2;

import app.media.GifItem;
import app.sticker.viewmodel.CoverLoader;
import app.sticker.viewmodel.MediaCoverLoader;

public class FileRedownloadTask implements Runnable {
    public final EffectListObserver2 owner;
    public final GifItem item;

    public FileRedownloadTask(EffectListObserver2 owner, GifItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        CoverLoader downloader = owner.host.downloader;
        // Does nothing when the fragment has no downloader.
        if (downloader != null) {
            ((MediaCoverLoader) downloader).updateItem(item);
        }
    }
}
