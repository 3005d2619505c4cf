package app.sticker.viewmodel;

import androidx.room.RoomSQLiteQuery;

import app.media.GifItem;


/**
 * The free backgrounds (rows of FreeSticker) that a query selects.
 */
public class FreeStickersCallable extends RowsCallable<GifItem> {
    public FreeStickersCallable(MediaCoverLoader loader, RoomSQLiteQuery query) {
        super(loader, query, GifItem.class);
    }
}
