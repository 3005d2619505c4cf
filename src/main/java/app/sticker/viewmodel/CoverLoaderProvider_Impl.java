/*
 * Builds the sticker database's open helper and invalidation tracker from the schema that
 * MediaCoverLoader derives, with version 1 and an identity hash taken from the CREATE statements.
 * RoomOpenHelper drives creation and opening through the delegate: it creates the tables and
 * stores the hash, then passes onCreate and onOpen to the registered callbacks, which is where the
 * catalogue import runs. getCoverLoader creates the single MediaCoverLoaderImpl lazily.
 */
package app.sticker.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * The concrete sticker database that Room's builder looks up by name (what Room's annotation
 * processor would write for CoverLoaderProvider).
 */
public final class CoverLoaderProvider_Impl extends CoverLoaderProvider {
    private volatile MediaCoverLoader coverLoader;

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Every registered table is tracked, so observers of the shop's queries learn of writes.
        // The empty maps mean there are no shadow tables and no views.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0),
                MediaCoverLoader.TABLES.keySet().toArray(new String[0]));
    }

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
        // Version 1, and the same hash is passed as both the identity hash and the legacy hash.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                for (String table : MediaCoverLoader.TABLES.keySet()) {
                    db.execSQL(MediaCoverLoader.createSql(table));
                }
                // The hash is stored in row 42, and RoomOpenHelper compares it with identityHash()
                // when the database is opened later.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)",
                        new Object[]{identityHash()});
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                for (String table : MediaCoverLoader.TABLES.keySet()) {
                    // Used when a migration is destructive: every table is dropped, and then the
                    // callbacks are told.
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
                if (mCallbacks != null) {
                    for (Callback c : mCallbacks) {
                        c.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (Callback c : mCallbacks) {
                        c.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // mDatabase is set before the tracker starts and before the callbacks run, so they
                // all see the open database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (Callback c : mCallbacks) {
                        c.onOpen(db);
                    }
                }
            }
        }, identityHash(), identityHash());
        Context context = configuration.context;
        SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(configuration.name).callback(callback).build();
        // The file named by the builder (NAME) is opened by the factory that the builder
        // configured.
        return configuration.sqliteOpenHelperFactory.create(config);
    }

    /** Changes whenever a table's columns change, so that Room notices a new schema. */
    private static String identityHash() {
        // Any change to a column, such as a new field name in COLUMNS, changes the CREATE text and
        // so changes the hash.
        StringBuilder schema = new StringBuilder();
        for (String table : MediaCoverLoader.TABLES.keySet()) {
            schema.append(MediaCoverLoader.createSql(table));
        }
        return Integer.toHexString(schema.toString().hashCode());
    }

    @Override
    public void clearAllTables() {
        // Fails when called on the main thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            for (String table : MediaCoverLoader.TABLES.keySet()) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // The checkpoint runs after the transaction ends. VACUUM runs only outside any
            // transaction, because SQLite refuses it inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public MediaCoverLoader getCoverLoader() {
        // Double-checked with a volatile field, so concurrent first calls share one instance.
        if (coverLoader == null) {
            synchronized (this) {
                if (coverLoader == null) {
                    coverLoader = new MediaCoverLoaderImpl(this);
                }
            }
        }
        return coverLoader;
    }
}
