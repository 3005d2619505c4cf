/*
 * Wraps an open helper held in delegate: getDatabaseName and setWriteAheadLoggingEnabled forward
 * to it, and getDelegate hands it out through DelegateProvider.
 */
package app.db;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Objects;

public final class DelegatingOpenHelper implements SupportSQLiteOpenHelper, DelegateProvider {
    /**
     * Public and set from outside; both forwarding methods throw NullPointerException until it is
     * assigned.
     */
    public SupportSQLiteOpenHelper delegate;
    public DatabaseStub callback;

    public static class BoundStatement implements SupportSQLiteStatement {
        /**
         * Holds one SQL string with its bind values.
         */
        public String sql;
        public ArrayList<Object> bindArgs;
    }

    public static final class DatabaseStub implements SupportSQLiteDatabase {
    }

    @Override
    public void close() {
        throw null;
    }

    @Override
    public String getDatabaseName() {
        // Asks the wrapped helper, so the name matches the delegate's.
        return this.delegate.getDatabaseName();
    }

    @Override
    public SupportSQLiteDatabase P() {
        Objects.requireNonNull(this.callback);
        throw null;
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean z) {
        this.delegate.setWriteAheadLoggingEnabled(z);
    }

    @Override
    public SupportSQLiteOpenHelper getDelegate() {
        return this.delegate;
    }
}
