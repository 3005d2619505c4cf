package sticker.shop;

import app.media.SlideItem;
import app.sticker.viewmodel.CoverLoader;
import app.sticker.viewmodel.MediaCoverLoader;

/**
 * Hands a chosen splicing item to the enclosing fragment's cover loader.
 */
public class ItemSelectTask implements Runnable {

    public final SplicingShopFragment.SelectCallback owner;
    public final SlideItem item;

    public ItemSelectTask(SplicingShopFragment.SelectCallback owner, SlideItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        // outer is the SplicingShopFragment that encloses the callback
        CoverLoader stickerDao = this.owner.outer.stickerDao;
        // Does nothing while no loader is set. Any loader that is not a MediaCoverLoader fails the
        // cast with ClassCastException.
        if (stickerDao != null) {
            ((MediaCoverLoader) stickerDao).onItemSelected(this.item);
        }
    }
}
