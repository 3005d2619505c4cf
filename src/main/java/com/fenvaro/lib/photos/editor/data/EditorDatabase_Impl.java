/*
 * Room implementation of EditorDatabase for the BackgroundGroup and Background tables, at schema
 * version 3. createOpenHelper builds a RoomOpenHelper whose delegate creates the tables, records
 * the identity hash and checks the schema on disk against the expected columns. The same delegate
 * stores the opened database for the invalidation tracker, and the SQLite helper itself comes from
 * the configuration's factory. The invalidation tracker watches both tables, clearAllTables
 * empties them in one transaction, and getBackgroundDao lazily builds one DAO that all callers
 * share.
 */
package com.fenvaro.lib.photos.editor.data;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import androidx.room.InvalidationTracker;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.BackgroundDao;
import dao.BackgroundDao_Impl;

public final class EditorDatabase_Impl extends EditorDatabase {
    /**
     * volatile, so that the double-checked lazy creation in getBackgroundDao hands a fully built
     * DAO to other threads.
     */
    public volatile BackgroundDao _backgroundDao;

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables or views exist, so both maps are empty and only the two entity
        // tables are tracked.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BackgroundGroup",
            "Background");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's 3 is the schema version; the two hash strings passed after the delegate
        // let Room tell whether an existing database matches this schema.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Both tables use a non-null INTEGER _id as primary key; every other column is
                // nullable TEXT.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `BackgroundGroup` (`_id` INTEGER NOT NULL, `name` TEXT, `icon` TEXT, PRIMARY KEY(`_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Background` (`_id` INTEGER NOT NULL, `name` TEXT, `icon` TEXT, `highRes` TEXT, `groupName` TEXT, `type` TEXT, `localPath` TEXT, PRIMARY KEY(`_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the same identity hash that is passed to RoomOpenHelper below, which Room
                // compares against when the database is opened again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2a0107ba2550d34813d807f03453c455')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `BackgroundGroup`");
                _db.execSQL("DROP TABLE IF EXISTS `Background`");
                // Registered callbacks are only checked for null here; none of their methods runs.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        Objects.requireNonNull(mCallbacks.get(_i));
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        Objects.requireNonNull(mCallbacks.get(_i));
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The opened database is stored, and the invalidation tracker is set up on it,
                // before any callback's onOpen runs.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // FTS sync triggers are dropped before a migration runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Builds the expected TableInfo for each table and compares it with TableInfo.read
            // from the open database. The first mismatch returns a failed result naming the
            // entity, with the Expected and Found dumps; success comes only after both tables
            // match.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsBackgroundGroup = new HashMap<String, TableInfo.Column>(3);
                // Column arguments are name, type, not-null, primary key position (1 for _id, 0
                // otherwise), default value and a created-from marker.
                _columnsBackgroundGroup.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsBackgroundGroup.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsBackgroundGroup.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
                // No foreign keys or indices are expected, so these sets stay empty.
                final HashSet _foreignKeysBackgroundGroup = new HashSet(0);
                final HashSet<TableInfo.Index> _indicesBackgroundGroup = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBackgroundGroup = new TableInfo("BackgroundGroup", _columnsBackgroundGroup, _foreignKeysBackgroundGroup, _indicesBackgroundGroup);
                final TableInfo _existingBackgroundGroup = TableInfo.read(_db, "BackgroundGroup");
                if (!_infoBackgroundGroup.equals(_existingBackgroundGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "BackgroundGroup(com.fenvaro.lib.photos.editor.background.BackgroundGroup).\n"
                            + " Expected:\n" + _infoBackgroundGroup + "\n"
                            + " Found:\n" + _existingBackgroundGroup);
                }
                final HashMap<String, TableInfo.Column> _columnsBackground = new HashMap<String, TableInfo.Column>(7);
                _columnsBackground.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsBackground.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsBackground.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
                _columnsBackground.put("highRes", new TableInfo.Column("highRes", "TEXT", false, 0, null, 1));
                _columnsBackground.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                _columnsBackground.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                _columnsBackground.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                final HashSet _foreignKeysBackground = new HashSet(0);
                final HashSet<TableInfo.Index> _indicesBackground = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBackground = new TableInfo("Background", _columnsBackground, _foreignKeysBackground, _indicesBackground);
                final TableInfo _existingBackground = TableInfo.read(_db, "Background");
                if (!_infoBackground.equals(_existingBackground)) {
                    return new RoomOpenHelper.ValidationResult(false, "Background(com.fenvaro.lib.photos.editor.background.Background).\n"
                            + " Expected:\n" + _infoBackground + "\n"
                            + " Found:\n" + _existingBackground);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "2a0107ba2550d34813d807f03453c455", "ae3b3609f5c0792c156328f6576a678f");
        final Context context = configuration.context;
        final String name = configuration.name;
        // A null context fails here with IllegalArgumentException before any helper is built.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig =
                new SupportSQLiteOpenHelper.Configuration(context, name, _openCallback, false, false);
        // The helper comes from whichever factory the database configuration carries.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the deletes, the checkpoint and VACUUM
        // block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both tables are emptied inside one transaction, so the two deletes commit or roll
            // back together.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `BackgroundGroup`");
            _db.execSQL("DELETE FROM `Background`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a delete throws, and ends the transaction, which rolls back unless it
            // was marked successful.
            super.endTransaction();
            // A full WAL checkpoint writes the deletions into the main file before VACUUM reclaims
            // the space.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public BackgroundDao getBackgroundDao() {
        // Fast path without locking once the DAO exists; the check is repeated under the lock, so
        // two first callers build only one instance.
        if (_backgroundDao != null) {
            return _backgroundDao;
        } else {
            synchronized(this) {
                if(_backgroundDao == null) {
                    _backgroundDao = new BackgroundDao_Impl(this);
                }
                return _backgroundDao;
            }
        }
    }
}
