/*
 * Builds the Room-backed SQLite storage for a single `theme` table. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, migrates, validates and opens the schema at version 2, and
 * hands it to the configured open-helper factory. On open, the delegate stores the database,
 * starts the invalidation tracker over `theme`, then notifies the registered callbacks.
 * getThemeDao lazily builds one ThemeDaoImpl bound to this database. clearAllTables wipes the
 * table inside a transaction, then checkpoints and compacts the file.
 */
package com.fenvaro.videoeditor.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.theme.ThemeDaoImpl;
import app.theme.ThemeRepository;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class ThemeDb_Impl extends ThemeDb {
    /**
     * Set lazily by getThemeDao(); volatile so the unlocked null check there sees an instance
     * fully built by another thread.
     */
    public volatile ThemeRepository themeDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 2 is the schema version this delegate reports. The hash strings let Room detect a
        // stored schema that differs from this code, and the first must equal the value written
        // into room_master_table below.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Must match the column map in onValidateSchema() exactly: names, types, NOT NULL and primary
                // key. Any drift makes validation fail on open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `theme` (`_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `en_name` TEXT NOT NULL, `last_modified` INTEGER NOT NULL, `payment_type` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `cover` TEXT NOT NULL, `color_path` TEXT NOT NULL, `color_md5` TEXT NOT NULL, `color_horizontal_path` TEXT NOT NULL, `color_horizontal_md5` TEXT NOT NULL, `mask_path` TEXT NOT NULL, `mask_md5` TEXT NOT NULL, `mask_horizontal_path` TEXT NOT NULL, `mask_horizontal_md5` TEXT NOT NULL, `color_loop_path` TEXT NOT NULL, `color_loop_md5` TEXT NOT NULL, `color_loop_horizontal_path` TEXT NOT NULL, `color_loop_horizontal_md5` TEXT NOT NULL, `mask_loop_path` TEXT NOT NULL, `mask_loop_md5` TEXT NOT NULL, `mask_loop_horizontal_path` TEXT NOT NULL, `mask_loop_horizontal_md5` TEXT NOT NULL, `music_path` TEXT NOT NULL, `music_md5` TEXT NOT NULL, `is_music_loop` INTEGER NOT NULL, `is_video_loop` INTEGER NOT NULL, `resource_downloaded` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Keeps the schema identity hash in one fixed row; INSERT OR REPLACE leaves a
                // single row even if creation runs again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c11275306d532f465ccc77de15af5cfa')");
            }

            public void dropAllTables(SupportSQLiteDatabase _db) {
                // IF EXISTS makes the drop a no-op when the table is already gone.
                _db.execSQL("DROP TABLE IF EXISTS `theme`");
                if (ThemeDb_Impl.this.mCallbacks != null) {
                    int _size = ThemeDb_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        // Registered callbacks must not be null
                        Objects.requireNonNull(ThemeDb_Impl.this.mCallbacks.get(_i));
                    }
                }
            }

            public void onCreate(SupportSQLiteDatabase _db) {
                if (ThemeDb_Impl.this.mCallbacks != null) {
                    int _size = ThemeDb_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        // Registered callbacks must not be null
                        Objects.requireNonNull(ThemeDb_Impl.this.mCallbacks.get(_i));
                    }
                }
            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // Assigned before internalInitInvalidationTracker(_db) and the callbacks run, so anything they trigger sees the
                // opened database.
                ThemeDb_Impl.this.mDatabase = _db;
                ThemeDb_Impl.this.internalInitInvalidationTracker(_db);
                // Callbacks are notified in registration order. Each element is cast to
                // RoomDatabase.Callback, so an element of any other type throws ClassCastException
                // here.
                if (ThemeDb_Impl.this.mCallbacks != null) {
                    int _size = ThemeDb_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback)ThemeDb_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Runs after the migration steps and removes any FTS sync triggers Room left in
                // the database.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The expected shape of `theme`: the initial capacity of 28 matches the 28 columns
                // put below. Each Column gives the name, SQL type, NOT NULL flag and primary-key
                // position, which is 1 only for `_id` and 0 for every other column.
                final HashMap<String, TableInfo.Column> _columnsTheme = new HashMap(28);
                _columnsTheme.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsTheme.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsTheme.put("en_name", new TableInfo.Column("en_name", "TEXT", true, 0, null, 1));
                _columnsTheme.put("last_modified", new TableInfo.Column("last_modified", "INTEGER", true, 0, null, 1));
                _columnsTheme.put("payment_type", new TableInfo.Column("payment_type", "INTEGER", true, 0, null, 1));
                _columnsTheme.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, null, 1));
                _columnsTheme.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, 1));
                _columnsTheme.put("color_path", new TableInfo.Column("color_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("color_md5", new TableInfo.Column("color_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("color_horizontal_path", new TableInfo.Column("color_horizontal_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("color_horizontal_md5", new TableInfo.Column("color_horizontal_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("mask_path", new TableInfo.Column("mask_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("mask_md5", new TableInfo.Column("mask_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("mask_horizontal_path", new TableInfo.Column("mask_horizontal_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("mask_horizontal_md5", new TableInfo.Column("mask_horizontal_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("color_loop_path", new TableInfo.Column("color_loop_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("color_loop_md5", new TableInfo.Column("color_loop_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("color_loop_horizontal_path", new TableInfo.Column("color_loop_horizontal_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("color_loop_horizontal_md5", new TableInfo.Column("color_loop_horizontal_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("mask_loop_path", new TableInfo.Column("mask_loop_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("mask_loop_md5", new TableInfo.Column("mask_loop_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("mask_loop_horizontal_path", new TableInfo.Column("mask_loop_horizontal_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("mask_loop_horizontal_md5", new TableInfo.Column("mask_loop_horizontal_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("music_path", new TableInfo.Column("music_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("music_md5", new TableInfo.Column("music_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("is_music_loop", new TableInfo.Column("is_music_loop", "INTEGER", true, 0, null, 1));
                _columnsTheme.put("is_video_loop", new TableInfo.Column("is_video_loop", "INTEGER", true, 0, null, 1));
                _columnsTheme.put("resource_downloaded", new TableInfo.Column("resource_downloaded", "INTEGER", true, 0, null, 1));
                // No foreign keys or indices are expected, so an index that exists only on the
                // live table also fails the comparison.
                final HashSet _foreignKeysTheme = new HashSet(0);
                final HashSet<TableInfo.Index> _indicesTheme = new HashSet(0);
                final TableInfo _infoTheme = new TableInfo("theme", _columnsTheme, _foreignKeysTheme, _indicesTheme);
                // TableInfo.read describes the live table, and equals compares the whole
                // description. For example, a stored table without `resource_downloaded` differs,
                // so validation fails and the message prints both the Expected and the Found
                // descriptions.
                final TableInfo _existingTheme = TableInfo.read(_db, "theme");
                if (!_infoTheme.equals(_existingTheme)) {
                    return new RoomOpenHelper.ValidationResult(false, "theme(com.fenvaro.videoeditor.vo.Theme).\n Expected:\n" + _infoTheme + "\n" + " Found:\n" + _existingTheme);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "c11275306d532f465ccc77de15af5cfa", "b46c8d675199b84378a415ad2c905cdf");
        final Context _context = config.context;
        final String _name = config.name;
        // Checked after the delegate is built but before any helper exists. A null context aborts
        // with IllegalArgumentException, and no helper is created.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
        // The factory from the configuration picks the concrete helper, and the open callback
        // built above drives its create, migrate, validate and open steps.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so the tracker watches only `theme`, and writes to
        // it invalidate observers of that table.
        final HashMap<String, String> _shadowTablesMap = new HashMap(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "theme");
    }

    @Override
    public ThemeRepository getThemeDao() {
        // Double-checked locking: the fast path skips the lock once the field is set. The second
        // check under the lock stops two threads that both saw null from each building an
        // instance.
        if (themeDao != null) {
            return themeDao;
        } else {
            synchronized(this) {
                if(themeDao == null) {
                    themeDao = new ThemeDaoImpl(this);
                }
                return themeDao;
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap();
        // ThemeRepository needs no type converters, so it maps to an empty list.
        _typeConvertersMap.put(ThemeRepository.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless main-thread queries were allowed, because
        // the delete, checkpoint and VACUUM all block on disk I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If the delete throws, setTransactionSuccessful is skipped, and endTransaction in the
            // finally block rolls the delete back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `theme`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A FULL checkpoint copies logged pages back into the main file before VACUUM rebuilds
            // it. The cursor is closed at once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so compaction is skipped while the caller
            // still holds an outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }
}
