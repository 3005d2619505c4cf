/*
 * Checks the pooled statement that carries a Room query's SQL and arguments. acquire takes the SQL
 * and an argument count, the bind calls store values by index, and bindTo replays them into any
 * SupportSQLiteProgram. release returns a statement to the static pool, keyed by capacity; acquire
 * draws from that pool, and the pool is trimmed when it grows too large. Each test empties the
 * pool first so no statement from another test is handed out.
 */
package app.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import androidx.sqlite.db.SupportSQLiteProgram;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The pooled query that the sticker shop's lists run through Room. */
public class QueryStatementTest {

    /** Writes down each binding it gets, in order. */
    private static final class RecordingProgram implements SupportSQLiteProgram {
        /**
         * Each entry reads index:kind:value, so one list equality checks order, index and type at
         * once.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void bindNull(int index) {
            calls.add(index + ":null");
        }

        @Override
        public void bindLong(int index, long value) {
            calls.add(index + ":long:" + value);
        }

        @Override
        public void bindDouble(int index, double value) {
            calls.add(index + ":double:" + value);
        }

        @Override
        public void bindString(int index, String value) {
            calls.add(index + ":string:" + value);
        }

        @Override
        public void bindBlob(int index, byte[] value) {
            // Only the blob's length is written down, since an array's own string form would not
            // compare equal.
            calls.add(index + ":blob:" + value.length);
        }

        @Override
        public void clearBindings() {
            calls.add("clear");
        }

        @Override
        public void close() {
        }
    }

    @Before
    public void emptyPool() {
        // The pool is static, so it is cleared under its own lock before each test; otherwise
        // statements released by an earlier test could come back here.
        synchronized (QueryStatement.pool) {
            QueryStatement.pool.clear();
        }
    }

    @Test
    public void replaysEachBoundArgumentWithItsType() {
        QueryStatement query = QueryStatement.acquire("SELECT * FROM StickerGroup WHERE fileName = ? AND a = ? AND b = ? AND c = ? AND d = ?", 5);
        query.bindString(1, "cats");
        query.bindLong(2, 7L);
        query.bindDouble(3, 1.5);
        query.bindNull(4);
        query.bindBlob(5, new byte[3]);

        RecordingProgram program = new RecordingProgram();
        // bindTo replays each stored argument by its index and kind: five bind calls give five
        // entries in index order.
        query.bindTo(program);

        assertEquals(5, query.getArgCount());
        assertEquals(List.of("1:string:cats", "2:long:7", "3:double:1.5", "4:null", "5:blob:3"), program.calls);
    }

    @Test
    public void releasedStatementServesTheNextSmallerQueryAndPoolIsTrimmed() {
        QueryStatement first = QueryStatement.acquire("SELECT * FROM PosterSticker ORDER BY position", 5);
        first.release();
        QueryStatement reused = QueryStatement.acquire("SELECT * FROM StickerGroup WHERE fileName = ?", 1);
        // The statement made for 5 arguments, once released, serves the 1-argument query. The same
        // object comes back with its SQL and argument count replaced.
        assertSame(first, reused);
        assertEquals("SELECT * FROM StickerGroup WHERE fileName = ?", reused.getSql());
        assertEquals(1, reused.getArgCount());
        // The pool is empty again, so the next query gets a new statement.
        assertNotSame(reused, QueryStatement.acquire("SELECT 1", 1));

        for (int capacity = 0; capacity < 16; capacity++) {
            // Capacities 0 to 15 make 16 pooled statements, one over 15, so the six largest, 10 to
            // 15, are dropped. The keys come back in ascending order.
            new QueryStatement(capacity).release();
        }
        // Above 15 pooled statements the largest go until 10 remain.
        assertEquals(10, QueryStatement.pool.size());
        assertArrayEquals(new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, QueryStatement.pool.keySet().toArray(new Integer[0]));
    }
}
