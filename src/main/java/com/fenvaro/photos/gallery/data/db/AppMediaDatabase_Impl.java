/*
 * Builds and checks the schema of the media tables listed in TABLES. Each table gets the columns
 * in MediaDao_Impl.BASE_COLUMNS plus its own extras, typed by typeOf. createSql and expectedInfo
 * use the same column list and nullability rule, so tables made by createAllTables pass
 * onValidateSchema on later opens. The open helper stores IDENTITY_HASH in room_master_table, and
 * the invalidation tracker and clearAllTables walk the same table names. getMediaDao lazily
 * creates a single MediaDao_Impl bound to this database.
 */
package com.fenvaro.photos.gallery.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import data.dao.MediaDao;
import data.dao.MediaDao_Impl;

/**
 * Room's implementation of the gallery database cgallery-db at version 4, written by hand in the
 * shape Room generates. The tables and columns are those of GalleryRepository's migrations.
 */
public final class AppMediaDatabase_Impl extends AppMediaDatabase {
    /**
     * Given to RoomOpenHelper.Delegate; a stored schema version below it makes Room look for
     * migrations.
     */
    static final int VERSION = 4;
    static final String IDENTITY_HASH = "5b0c3c1f6e1d4a2f9a8e7d6c5b4a3f20";

    /** Each table with the columns it has beyond the ones all media tables share. */
    static final String[][] TABLES = {
            {"ImageItem", "orientation"},
            {"VideoItem", "duration", "resolution"},
            {"FeaturedImageItem", "orientation", "featuredYear"},
            {"FeaturedVideoItem", "duration", "resolution", "featuredYear"},
            {"CacheImageItem", "orientation"},
            {"CacheVideoItem", "duration", "resolution"},
    };

    /**
     * Written once by getMediaDao; volatile so a thread that sees it non-null also sees the
     * finished dao.
     */
    private volatile MediaDao mediaDao;

    /** The SQL type and NOT NULL flag of a column. */
    static String typeOf(String column) {
        // Any column not named here becomes INTEGER, which covers _id, the sizes, times and
        // boolean flags. A new text or real column must be added to its case, or both createSql
        // and expectedInfo will type it INTEGER NOT NULL.
        switch (column) {
            case "latitude":
            case "longitude":
                return "REAL";
            case "title":
            case "_display_name":
            case "mime_type":
            case "_data":
            case "bucket_display_name":
            case "privatePath":
            case "recycleBinPath":
            case "address":
            case "admin":
            case "locality":
            case "thoroughfare":
            case "countryName":
            case "label":
            case "resolution":
            case "featuredYear":
                return "TEXT";
            default:
                return "INTEGER";
        }
    }

    static List<String> columnsOf(String[] table) {
        // A fresh list on each call, so appending the extras never changes BASE_COLUMNS.
        List<String> columns = new ArrayList<>(java.util.Arrays.asList(MediaDao_Impl.BASE_COLUMNS));
        // Index 0 holds the table name, so the extras start at 1; the VideoItem row adds duration
        // and resolution after the base columns.
        for (int i = 1; i < table.length; i++) columns.add(table[i]);
        return columns;
    }

    static String createSql(String[] table) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(table[0]).append("` (");
        boolean first = true;
        for (String column : columnsOf(table)) {
            if (!first) sb.append(", ");
            first = false;
            String type = typeOf(column);
            sb.append('`').append(column).append("` ").append(type);
            // Only _id is the primary key; TEXT columns stay nullable and every INTEGER or REAL
            // column is NOT NULL, the rule expectedInfo checks.
            if (column.equals("_id")) {
                sb.append(" PRIMARY KEY AUTOINCREMENT NOT NULL");
            } else if (!type.equals("TEXT")) {
                sb.append(" NOT NULL");
            }
        }
        return sb.append(')').toString();
    }

    static TableInfo expectedInfo(String[] table) {
        Map<String, TableInfo.Column> columns = new HashMap<>();
        for (String column : columnsOf(table)) {
            String type = typeOf(column);
            boolean notNull = !type.equals("TEXT");
            // The primary key position is 1 for _id and 0 otherwise, and no default is expected
            // because the CREATE statement declares none.
            columns.put(column, new TableInfo.Column(column, type, notNull,
                    column.equals("_id") ? 1 : 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        // The two empty sets expect no foreign keys and no indices.
        return new TableInfo(table[0], columns, new HashSet<>(), new HashSet<>());
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        final RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                for (String[] table : TABLES) {
                    db.execSQL(createSql(table));
                }
                // RoomOpenHelper reads the row with id 42 on later opens and compares its hash
                // with IDENTITY_HASH.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                for (String[] table : TABLES) {
                    // Callbacks hear of the destructive migration only after every table is
                    // dropped.
                    db.execSQL("DROP TABLE IF EXISTS `" + table[0] + "`");
                }
                List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Set before the tracker is initialised and before any callback runs, so callbacks
                // get a fully prepared database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Tables are checked in TABLES order, and the first mismatch fails the open with
                // both the expected and the found schema.
                for (String[] table : TABLES) {
                    TableInfo expected = expectedInfo(table);
                    TableInfo existing = TableInfo.read(db, table[0]);
                    if (!expected.equals(existing)) {
                        return new RoomOpenHelper.ValidationResult(false, table[0] + ".\n Expected:\n"
                                + expected + "\n Found:\n" + existing);
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // The same value serves as identity hash and legacy hash, so only an exact match with the
        // stored row is accepted.
        final RoomOpenHelper openCallback = new RoomOpenHelper(config, delegate, IDENTITY_HASH, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(config.context).name(config.name).callback(openCallback).build();
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        String[] names = new String[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) names[i] = TABLES[i][0];
        // The two empty maps declare no shadow tables and no views.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), names);
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the configuration allows main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // All deletes share one transaction, so either every table is emptied or none is.
            for (String[] table : TABLES) {
                db.execSQL("DELETE FROM `" + table[0] + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even after a failed delete; VACUUM is skipped while an outer transaction is
            // still open, since SQLite cannot vacuum inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
        // MediaDao needs no type converters.
        map.put(MediaDao.class, Collections.emptyList());
        return map;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
        // No auto-migrations are declared.
        return new ArrayList<>();
    }

    @Override
    public MediaDao getMediaDao() {
        // Once the dao exists, it is returned without taking the lock.
        if (mediaDao != null) {
            return mediaDao;
        }
        synchronized (this) {
            // Checked again under the lock so that two first callers create only one
            // MediaDao_Impl.
            if (mediaDao == null) {
                mediaDao = new MediaDao_Impl(this);
            }
            return mediaDao;
        }
    }
}
