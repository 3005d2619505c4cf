/*
 * A Runnable that hands one item to the fragment's cover loader so its changed state is written
 * back. The fragment starts it on a new thread.
 */
package sticker.shop;

import app.media.GifItem;
import app.sticker.viewmodel.CoverLoader;
import app.sticker.viewmodel.MediaCoverLoader;

public class DownloadedItemTask implements Runnable {
    public final FreeStickerShopFragment owner;

    public final GifItem item;

    public DownloadedItemTask(final FreeStickerShopFragment owner, final GifItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        // The loader is read when the task runs. If the fragment has none yet, the task skips the
        // update. A loader must be a MediaCoverLoader for the cast to succeed.
        final CoverLoader downloadController = owner.downloadController;
        if (downloadController != null) {
            ((MediaCoverLoader) downloadController).updateItem(item);
        }

    }
}
