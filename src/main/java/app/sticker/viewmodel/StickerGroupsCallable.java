package app.sticker.viewmodel;

import androidx.room.RoomSQLiteQuery;

import app.media.EffectItem;


/**
 * The sticker groups (rows of StickerGroup) that a query selects.
 */
public class StickerGroupsCallable extends RowsCallable<EffectItem> {
    public StickerGroupsCallable(MediaCoverLoader loader, RoomSQLiteQuery query) {
        super(loader, query, EffectItem.class);
    }
}
