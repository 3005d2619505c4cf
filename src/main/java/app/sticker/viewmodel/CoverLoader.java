package app.sticker.viewmodel;

import app.media.AlbumItem2;
import app.media.EffectItem;
import app.media.GifItem;
import app.media.SlideItem;
import app.media.TrimItem;
import app.media.VideoItem2;

/**
 * Access to the sticker database: writes back the rows of the shop's tables.
 */
public interface CoverLoader {
    void updateStickerGroup(EffectItem group);

    void updateSticker(TrimItem sticker);

    void updateItem(GifItem item);

    void updateGroup(AlbumItem2 item);

    void onItemSelected(SlideItem item);

    void updateStencil(VideoItem2 item);
}
