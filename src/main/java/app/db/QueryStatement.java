/*
 * Holds a SQL string with typed argument bindings and recycles instances through a static pool
 * keyed by capacity. acquire() takes the smallest pooled statement whose capacity fits the
 * argument count, or creates one. The bind methods record a type code and a value per 1-based
 * index in parallel arrays, and bindTo() replays them onto another program. release() puts the
 * statement back and trims the pool.
 */
package app.db;

import androidx.annotation.NonNull;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class QueryStatement implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Sorted by capacity so ceilingEntry finds the smallest fit; it holds at most one statement
     * per capacity.
     */
    public static final TreeMap<Integer, QueryStatement> pool = new TreeMap<>();

    /**
     * Arguments in the current query; may be smaller than capacity.
     */
    public int argCount;

    public final int capacity;

    /**
     * Type code per index: 0 unbound, 1 null, 2 long, 3 double, 4 string, 5 blob.
     */
    @NonNull
    public final int[] types;

    @NonNull
    public final long[] longs;

    @NonNull
    public final double[] doubles;

    @NonNull
    public final String[] strings;

    @NonNull
    public final byte[][] blobs;

    public volatile String sql;

    public static QueryStatement acquire(@NonNull String query, int argCount) {
        synchronized (pool) {
            // With pooled capacities 2 and 5, a request for 3 takes the capacity-5 statement,
            // while a request for 6 finds none and builds a new one.
            Map.Entry<Integer, QueryStatement> entry = pool.ceilingEntry(argCount);
            if (null != entry) {
                // Removed while still holding the lock, so no two callers get the same instance.
                pool.remove(entry.getKey());
                QueryStatement statement = entry.getValue();
                statement.sql = query;
                statement.argCount = argCount;
                return statement;
            }
        }

        QueryStatement statement = new QueryStatement(argCount);
        statement.sql = query;
        statement.argCount = argCount;
        return statement;
    }

    public QueryStatement(final int capacity) {
        this.capacity = capacity;
        // SQLite argument indices start at 1, so slot 0 is never used.
        int size = capacity + 1;
        this.types = new int[size];
        this.longs = new long[size];
        this.doubles = new double[size];
        this.strings = new String[size];
        this.blobs = new byte[size][];
    }

    @Override
    public void bindLong(int index, long value) {
        this.types[index] = 2;
        this.longs[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        this.types[index] = 5;
        this.blobs[index] = value;
    }

    @Override
    public void bindTo(SupportSQLiteProgram binder) {
        // Unbound slots (type 0) match no case and are skipped.
        for (int index = 1; index <= this.argCount; ++index) {
            final int type = this.types[index];
            switch (type) {
                case 1: {
                    binder.bindNull(index);
                    break;
                }

                case 2:
                    binder.bindLong(index, this.longs[index]);
                    break;

                case 3:
                    binder.bindDouble(index, this.doubles[index]);
                    break;

                case 4:
                    binder.bindString(index, this.strings[index]);
                    break;

                case 5:
                    binder.bindBlob(index, this.blobs[index]);
                    break;
            }
        }
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    @Override
    public int getArgCount() {
        return this.argCount;
    }

    /**
     * Forgets every bound value, so a pooled statement starts its next use unbound.
     */
    @Override
    public void clearBindings() {
        // Longs and doubles keep their values, but with every type reset to 0, bindTo ignores
        // them.
        Arrays.fill(this.types, 0);
        Arrays.fill(this.strings, null);
        Arrays.fill(this.blobs, null);
        this.sql = null;
    }

    @Override
    public void bindNull(int index) {
        this.types[index] = 1;
    }

    @Override
    public void bindString(int index, String value) {
        this.types[index] = 4;
        this.strings[index] = value;
    }

    /**
     * After release the caller must stop using this statement, since acquire() can hand it to
     * another thread.
     */
    public void release() {
        synchronized (pool) {
            // A statement already pooled at this capacity is replaced and dropped.
            pool.put(capacity, this);
            if (pool.size() > 15) {
                // Too many pooled statements: drop the largest ones until 10 remain.
                int floorRemoveCount = pool.size() - 10;

                // The descending iterator visits the largest capacities first. With 16 entries, 6
                // are removed.
                Iterator<Integer> iterator = pool.descendingKeySet().iterator();
                while (floorRemoveCount-- > 0) {
                    iterator.next();
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void bindDouble(int index, double value) {
        this.types[index] = 3;
        this.doubles[index] = value;
    }

    @Override
    public void close() {
        // nop
    }
}
