/*
 * Opens an empty in-memory SQLite database through the framework open helper. It then checks that
 * TypedCallbackAdapter.apply runs the SQL given to its constructor on that database, by looking
 * the new table up in sqlite_master.
 */
package app.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TypedCallbackAdapterTest {

    /** Applied to an open database, the adapter runs its statement there. */
    @Test
    public void applyRunsTheStatementOnTheDatabase() {
        // A null name makes the database in-memory, and the version-1 callback does nothing, so
        // the only table is the one the adapter creates.
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
                        .name(null)
                        .callback(new SupportSQLiteOpenHelper.Callback(1) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                            }

                            @Override
                            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                            }
                        })
                        .build());
        SupportSQLiteDatabase db = helper.getWritableDatabase();
        new TypedCallbackAdapter("CREATE TABLE Note (id INTEGER)").apply(db);
        // sqlite_master has one row per schema object; a count of 1 for the name Note means the
        // CREATE TABLE ran.
        try (Cursor cursor = db.query("SELECT COUNT(*) FROM sqlite_master WHERE name = 'Note'")) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getInt(0));
        }
        helper.close();
    }
}
