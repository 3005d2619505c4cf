package app.sticker.viewmodel;

import androidx.room.RoomSQLiteQuery;

import java.util.List;
import java.util.concurrent.Callable;

import app.media.MediaItem2;

/**
 * Runs a query of the sticker database and answers its first row, or null when there is none.
 */
public class FirstRowCallable<T extends MediaItem2> implements Callable<T> {
    public final RowsCallable<T> rows;

    public FirstRowCallable(MediaCoverLoader loader, RoomSQLiteQuery query, Class<T> type) {
        this.rows = new RowsCallable<>(loader, query, type);
    }

    @Override
    public T call() {
        List<T> list = rows.call();
        return list.isEmpty() ? null : list.get(0);
    }
}
