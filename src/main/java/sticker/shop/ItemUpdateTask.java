/*
 * Does the same work as DownloadedItemTask. It passes one item to the fragment's cover loader at
 * run time and skips the update when that loader is still null.
 */
package sticker.shop;

import app.media.GifItem;
import app.sticker.viewmodel.CoverLoader;
import app.sticker.viewmodel.MediaCoverLoader;

public class ItemUpdateTask implements Runnable {
    public final FreeStickerShopFragment owner;

    public final GifItem item;

    public ItemUpdateTask(final FreeStickerShopFragment owner, final GifItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        // The field is read when run() executes, not when the task is built. The loader must be a
        // MediaCoverLoader for the cast.
        final CoverLoader downloadController = owner.downloadController;
        if (downloadController != null) {
            ((MediaCoverLoader) downloadController).updateItem(item);
        }

    }
}
