/*
 * Writes sticker items back to their tables and reads query results into row objects: each update
 * method hands its item to the inherited update with one table's name, and query runs a Room query
 * on the calling thread, reading every row through readAll.
 */
package app.sticker.viewmodel;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

import app.media.AlbumItem2;
import app.media.EffectItem;
import app.media.GifItem;
import app.media.MediaItem2;
import app.media.SlideItem;
import app.media.TrimItem;
import app.media.VideoItem2;

/**
 * The sticker database's access object, bound to one database.
 */
public class MediaCoverLoaderImpl extends MediaCoverLoader {

    public MediaCoverLoaderImpl(CoverLoaderProvider database) {
        super(database);
    }

    @Override
    public void updateStickerGroup(EffectItem group) {
        update("StickerGroup", group);
    }

    @Override
    public void updateSticker(TrimItem sticker) {
        update("Sticker", sticker);
    }

    @Override
    public void updateItem(GifItem item) {
        update("FreeSticker", item);
    }

    @Override
    public void updateGroup(AlbumItem2 item) {
        update("PosterSticker", item);
    }

    @Override
    public void onItemSelected(SlideItem item) {
        update("SplicingSticker", item);
    }

    @Override
    public void updateStencil(VideoItem2 item) {
        update("CutoutStencil", item);
    }

    /** Runs the query now, on the calling thread, and releases it. */
    public <T extends MediaItem2> List<T> query(RoomSQLiteQuery query, Class<T> type) {
        // Throws when called inside a suspending transaction, where this blocking read isn't
        // allowed.
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            return readAll(cursor, type);
        } finally {
            // Both run even when reading a row throws; afterwards the query is back in Room's pool
            // and must not be reused.
            cursor.close();
            query.release();
        }
    }

    public static <T extends MediaItem2> List<T> readAll(Cursor cursor, Class<T> type) {
        // The row count presizes the list; an empty cursor yields an empty list.
        List<T> rows = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            rows.add(readRow(cursor, type));
        }
        return rows;
    }
}
