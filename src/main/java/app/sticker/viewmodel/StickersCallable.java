package app.sticker.viewmodel;

import androidx.room.RoomSQLiteQuery;

import app.media.TrimItem;


/**
 * The stickers (rows of Sticker) that a query selects.
 */
public class StickersCallable extends RowsCallable<TrimItem> {
    public StickersCallable(MediaCoverLoader loader, RoomSQLiteQuery query) {
        super(loader, query, TrimItem.class);
    }
}
