/*
 * Implements BackgroundDao over a RoomDatabase with two insertion adapters, built once in the
 * constructor, and two LiveData queries. Each insert method opens a transaction, lets its adapter
 * bind and run one INSERT OR REPLACE per entity, and commits only when every row succeeded. Each
 * query is acquired once, and its LiveData's Callable re-runs it and maps the cursor whenever the
 * invalidation tracker reports a change in its table.
 */
package dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.editor.background.BackgroundGroup;
import com.fenvaro.lib.photos.editor.background.BackgroundItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room's implementation of BackgroundDao, written by hand in the shape Room generates: inserts run
 * in one transaction each, queries are LiveData that reload when their table changes.
 */
public final class BackgroundDao_Impl implements BackgroundDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<BackgroundGroup> groupInsertionAdapter;
    public final EntityInsertionAdapter<BackgroundItem> itemInsertionAdapter;

    public BackgroundDao_Impl(RoomDatabase database) {
        this.database = database;
        this.groupInsertionAdapter = new EntityInsertionAdapter<BackgroundGroup>(database) {
            @Override
            protected String createQuery() {
                // INSERT OR REPLACE, so a group whose _id already exists replaces that row.
                return "INSERT OR REPLACE INTO `BackgroundGroup` (`_id`,`name`,`icon`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, BackgroundGroup group) {
                // Positions follow the column list of the query above: _id, name, icon.
                statement.bindLong(1, group.id);
                bindText(statement, 2, group.name);
                bindText(statement, 3, group.icon);
            }
        };
        this.itemInsertionAdapter = new EntityInsertionAdapter<BackgroundItem>(database) {
            @Override
            protected String createQuery() {
                // Seven columns here, which the seven positions in bind below match one to one.
                return "INSERT OR REPLACE INTO `Background` (`_id`,`name`,`icon`,`highRes`,`groupName`,`type`,`localPath`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, BackgroundItem item) {
                statement.bindLong(1, item.id);
                bindText(statement, 2, item.name);
                bindText(statement, 3, item.icon);
                bindText(statement, 4, item.highRes);
                bindText(statement, 5, item.groupName);
                bindText(statement, 6, item.type);
                bindText(statement, 7, item.localPath);
            }
        };
    }

    /**
     * Null strings are bound as SQL NULL, since bindString is only for non-null values.
     */
    static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public void insertGroups(List<BackgroundGroup> groups) {
        // Room's check against running a blocking DAO call inside a suspending transaction; it
        // runs before the transaction opens.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            groupInsertionAdapter.insert(groups);
            // When any row throws, this is skipped and endTransaction rolls the whole batch back,
            // so none of the list is stored.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertItems(List<BackgroundItem> items) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Same one-transaction rule as insertGroups: a failure on any background stores none
            // of the list.
            itemInsertionAdapter.insert(items);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<List<BackgroundGroup>> getGroups() {
        // Acquired once per LiveData and reused by every reload; it takes no arguments.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM BackgroundGroup ORDER BY _id", 0);
        // Reloads when the BackgroundGroup table changes; false means each run is not wrapped in a
        // transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"BackgroundGroup"}, false,
                new Callable<List<BackgroundGroup>>() {
                    @Override
                    public List<BackgroundGroup> call() {
                        // try-with-resources closes the cursor after each run, even when mapping a
                        // row throws.
                        try (Cursor cursor = DBUtil.query(database, query, false, null)) {
                            // Column indexes are looked up once per run and reused for every row;
                            // a missing column throws.
                            int id = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                            int name = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                            int icon = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
                            List<BackgroundGroup> result = new ArrayList<>(cursor.getCount());
                            while (cursor.moveToNext()) {
                                BackgroundGroup group = new BackgroundGroup();
                                group.id = cursor.getInt(id);
                                // NULL columns come back as null rather than being read with
                                // getString.
                                group.name = cursor.isNull(name) ? null : cursor.getString(name);
                                group.icon = cursor.isNull(icon) ? null : cursor.getString(icon);
                                result.add(group);
                            }
                            return result;
                        }
                    }

                    @Override
                    protected void finalize() {
                        // The query is reused for as long as the LiveData can reload, so it goes
                        // back to Room's pool only when the Callable is finalized.
                        query.release();
                    }
                });
    }

    @Override
    public LiveData<List<BackgroundItem>> getItems(String groupName) {
        // One argument, bound before the LiveData is built; a null groupName is bound as NULL,
        // which in SQL matches no row through =, so that list is empty.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Background WHERE groupName = ? ORDER BY _id", 1);
        if (groupName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, groupName);
        }
        // Reloads on any change to the Background table, whichever group the change touched.
        return database.getInvalidationTracker().createLiveData(new String[]{"Background"}, false,
                new Callable<List<BackgroundItem>>() {
                    @Override
                    public List<BackgroundItem> call() {
                        try (Cursor cursor = DBUtil.query(database, query, false, null)) {
                            List<BackgroundItem> result = new ArrayList<>(cursor.getCount());
                            while (cursor.moveToNext()) {
                                BackgroundItem item = new BackgroundItem();
                                // Unlike getGroups, each column index is looked up again for every
                                // row through text.
                                item.id = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "_id"));
                                item.name = text(cursor, "name");
                                item.icon = text(cursor, "icon");
                                item.highRes = text(cursor, "highRes");
                                item.groupName = text(cursor, "groupName");
                                item.type = text(cursor, "type");
                                item.localPath = text(cursor, "localPath");
                                result.add(item);
                            }
                            return result;
                        }
                    }

                    @Override
                    protected void finalize() {
                        query.release();
                    }
                });
    }

    /**
     * Reads a text column by name: null for SQL NULL, and an exception when the column is missing.
     */
    static String text(Cursor cursor, String column) {
        int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
        return cursor.isNull(index) ? null : cursor.getString(index);
    }
}
