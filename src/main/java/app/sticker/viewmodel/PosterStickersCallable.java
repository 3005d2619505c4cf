package app.sticker.viewmodel;

import androidx.room.RoomSQLiteQuery;

import app.media.AlbumItem2;


/**
 * The posters (rows of PosterSticker) that a query selects.
 */
public class PosterStickersCallable extends RowsCallable<AlbumItem2> {
    public PosterStickersCallable(MediaCoverLoader loader, RoomSQLiteQuery query) {
        super(loader, query, AlbumItem2.class);
    }
}
