package app.sticker.viewmodel;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.List;
import java.util.concurrent.Callable;

import app.media.MediaItem2;

/**
 * Runs a query of the sticker database each time it is called (as LiveData does on every change
 * of its tables) and reads the rows into the table's row class.
 */
public class RowsCallable<T extends MediaItem2> implements Callable<List<T>> {
    public final MediaCoverLoader loader;
    public final RoomSQLiteQuery query;
    public final Class<T> type;

    public RowsCallable(MediaCoverLoader loader, RoomSQLiteQuery query, Class<T> type) {
        this.loader = loader;
        this.query = query;
        this.type = type;
    }

    @Override
    public List<T> call() {
        Cursor cursor = DBUtil.query(loader.database, query, false, null);
        try {
            return MediaCoverLoaderImpl.readAll(cursor, type);
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void finalize() {
        query.release();
    }
}
