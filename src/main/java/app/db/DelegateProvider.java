/*
 * Lets callers reach the open helper an object wraps.
 */
package app.db;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 *  Delegate provider
 */
public interface DelegateProvider {

    SupportSQLiteOpenHelper getDelegate();
}
