package stickerdb;

import androidx.room.RoomSQLiteQuery;

import app.media.EffectItem;
import app.sticker.viewmodel.FirstRowCallable;
import app.sticker.viewmodel.MediaCoverLoader;

/**
 * The first sticker group (row of StickerGroup) that a query selects, or null.
 */
public class StickerGroupCallable extends FirstRowCallable<EffectItem> {
    public StickerGroupCallable(MediaCoverLoader loader, RoomSQLiteQuery query) {
        super(loader, query, EffectItem.class);
    }
}
