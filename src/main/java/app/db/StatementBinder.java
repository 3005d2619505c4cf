/*
 * Adapts SupportSQLiteProgram bind calls to one of two backends chosen by kind. With kind 1 each
 * call goes to a wrapped android SQLiteProgram; with kind 0 values are stored in a List at their
 * 0-based position. The shown constructor wraps a program as kind 1.
 */
package app.db;

import android.database.sqlite.SQLiteProgram;

import androidx.sqlite.db.SupportSQLiteProgram;

import java.util.List;

public class StatementBinder implements SupportSQLiteProgram {
    /**
     * An SQLiteProgram or a List<Object>, depending on kind.
     */
    public Object target;
    /**
     * 0 stores into a list, 1 forwards to a program.
     */
    public final int kind;

    public StatementBinder(SQLiteProgram sqLiteProgram) {
        this.kind = 1;
        target = sqLiteProgram;
    }

    /**
     * Maps the 1-based bind index to a list slot and pads with nulls as needed. On an empty list,
     * index 3 gives rawIndex 2, so nulls are added at 0, 1 and 2 before slot 2 is set.
     */
    public void setValue(int index, Object value) {
        final int rawIndex = index - 1;
        if (rawIndex >= ((List<Object>) target).size()) {
            // 需要扩展列表
            for (int i = ((List<Object>) target).size(); i <= rawIndex; i++) {
                ((List<Object>) target).add(null);
            }
        }
        ((List<Object>) target).set(rawIndex, value);
    }

    @Override
    public void bindLong(int index, long value) {
        switch (kind) {
            case 0: {
                // The long is stored boxed as a Long.
                setValue(index, value);
                break;
            }

            case 1: {
                ((SQLiteProgram) target).bindLong(index, value);
                break;
            }
        }
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        switch (kind) {
            case 0: {
                setValue(index, value);
                break;
            }

            case 1: {
                ((SQLiteProgram) target).bindBlob(index, value);
                break;
            }
        }
    }

    /**
     * Kind 0 forgets the stored values; kind 1 clears the program's bindings.
     */
    @Override
    public void clearBindings() {
        switch (kind) {
            case 0: {
                ((List<Object>) target).clear();
                break;
            }

            case 1: {
                ((SQLiteProgram) target).clearBindings();
                break;
            }
        }
    }

    @Override
    public void close() {
        switch (kind) {
            case 0: {
                // A value list holds nothing to release.
                break;
            }

            case 1: {
                ((SQLiteProgram) target).close();
                break;
            }
        }
    }

    @Override
    public void bindNull(int index) {
        switch (kind) {
            case 0: {
                setValue(index, null);
                return;
            }

            // Here, and in bindString and bindDouble, any kind other than 0 forwards to the
            // program. bindLong, bindBlob, clearBindings and close have no branch for such a kind.
            default: {
                ((SQLiteProgram) target).bindNull(index);
                return;
            }
        }
    }

    @Override
    public void bindString(int index, String value) {
        switch (kind) {
            case 0: {
                setValue(index, value);
                return;
            }

            default: {
                ((SQLiteProgram) target).bindString(index, value);
                return;
            }
        }
    }

    @Override
    public void bindDouble(int index, double value) {
        switch (kind) {
            case 0: {
                setValue(index, value);
                return;
            }

            default: {
                ((SQLiteProgram) target).bindDouble(index, value);
                return;
            }
        }
    }
}
