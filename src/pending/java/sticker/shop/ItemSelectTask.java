package sticker.shop;

import app.media.SlideItem;
import app.sticker.viewmodel.CoverLoader;
import app.sticker.viewmodel.MediaCoverLoader;

/**
 * Hands a chosen splicing item to the enclosing fragment's cover loader.
 */
public class ItemSelectTask implements Runnable {

    public final SplicingShopFragment owner;
    public final SlideItem item;

    public ItemSelectTask(SplicingShopFragment owner, SlideItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        CoverLoader stickerDao = this.owner.stickerDao;
        // Does nothing while no loader is set. Any loader that is not a MediaCoverLoader fails the
        // cast with ClassCastException.
        if (stickerDao != null) {
            ((MediaCoverLoader) stickerDao).onItemSelected(this.item);
        }
    }
}
