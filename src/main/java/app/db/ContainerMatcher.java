/*
 * Provides an ID3 frame predicate that accepts two frame ids, and a database function that returns
 * null. The constructor ignores its argument, so both shared instances act alike.
 */
package app.db;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.android.exoplayer2.metadata.id3.Id3Decoder;

public final class ContainerMatcher implements Function, Id3Decoder.FramePredicate {
    public static final ContainerMatcher DEFAULT_INSTANCE = new ContainerMatcher(0);
    public static final ContainerMatcher ALT_INSTANCE = new ContainerMatcher(1);

    public ContainerMatcher(int type) {
    }

    // Matches the frame ids COMM and MLLT; for version 2 only the first three characters count
    @Override
    public boolean evaluate(int version, int id0, int id1, int id2, int id3) {
        // E.g. version 2 accepts C, O, M with any fourth id, while version 3 also needs the fourth
        // M.
        return ((id0 == 67 && id1 == 79 && id2 == 77) && (id3 == 77 || version == 2)) || ((id0 == 77 && id1 == 76 && id2 == 76) && (id3 == 84 || version == 2));
    }

    @Override
    public Object apply(Object obj) {
        SupportSQLiteDatabase database = (SupportSQLiteDatabase) obj;
        return null;
    }
}
