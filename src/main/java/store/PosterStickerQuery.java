package store;

import androidx.room.RoomSQLiteQuery;

import app.media.AlbumItem2;
import app.sticker.viewmodel.RowsCallable;
import app.sticker.viewmodel.MediaCoverLoader;

/**
 * The posters (rows of PosterSticker) that a query selects.
 */
public class PosterStickerQuery extends RowsCallable<AlbumItem2> {
    public PosterStickerQuery(MediaCoverLoader loader, RoomSQLiteQuery query) {
        super(loader, query, AlbumItem2.class);
    }
}
