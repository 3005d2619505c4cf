package app.sticker.viewmodel;

import androidx.room.RoomSQLiteQuery;

import app.media.SlideItem;


/**
 * The splicing templates (rows of SplicingSticker) that a query selects.
 */
public class SplicingStickersCallable extends RowsCallable<SlideItem> {
    public SplicingStickersCallable(MediaCoverLoader loader, RoomSQLiteQuery query) {
        super(loader, query, SlideItem.class);
    }
}
