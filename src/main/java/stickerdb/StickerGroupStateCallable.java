package stickerdb;

import androidx.room.RoomSQLiteQuery;

import app.media.EffectItem;
import app.sticker.viewmodel.FirstRowCallable;
import app.sticker.viewmodel.MediaCoverLoader;

/**
 * The first sticker group (row of StickerGroup) that a query selects, or null, for its download state.
 */
public class StickerGroupStateCallable extends FirstRowCallable<EffectItem> {
    public StickerGroupStateCallable(MediaCoverLoader loader, RoomSQLiteQuery query) {
        super(loader, query, EffectItem.class);
    }
}
