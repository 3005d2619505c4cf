/*
 * Hands one cached compiled statement to one user at a time and compiles a fresh statement for any
 * caller that finds it taken. Subclasses supply the SQL through createQuery.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 共享的Sqlite状态
 */
public abstract class SharedSqliteStatement {
    // statement
    public volatile SupportSQLiteStatement statement;
    // in use
    public final AtomicBoolean inUse = new AtomicBoolean(false);
    // database
    public final RoomDatabase database;

    public SharedSqliteStatement(RoomDatabase database) {
        this.database = database;
    }

    public SupportSQLiteStatement acquire() {
        database.assertNotMainThread();
        // The compare-and-set lets exactly one caller claim the cache; the cached statement is
        // compiled on the first claim.
        if (inUse.compareAndSet(false, true)) {
            if (statement == null) {
                statement = create();
            }
            return statement;
        } else {
            return create();
        }
    }

    public final SupportSQLiteStatement create() {
        String query = createQuery();
        database.assertNotMainThread();
        database.assertNotSuspendingTransaction();
        return database.getOpenHelper().getWritableDatabase().compileStatement(query);
    }

    public void release(SupportSQLiteStatement statement) {
        // Releasing a freshly compiled statement leaves the claim untouched.
        if (statement == this.statement) {
            inUse.set(false);
        }
    }

    public abstract String createQuery();
}
