package app.db;

import android.net.Uri;

import androidx.arch.core.util.Function;
import androidx.lifecycle.MutableLiveData;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.filter.OnceValue;

import com.google.android.exoplayer2.extractor.flac.FlacExtractor;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.Map;

/**
 * Only type 1 has a shared instance (Room's auto-closing database getter, once type 0, is Room's own).
 */
public final class FlacExtractorFactory implements Function, ExtractorsFactory {
    public static final FlacExtractorFactory INSTANCE_1 = new FlacExtractorFactory(1);
    // Selects which of the bundled callbacks this instance performs
    public final int type;

    public FlacExtractorFactory(int type) {
        this.type = type;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.type) {
            default:
                return new MutableLiveData<>((OnceValue) obj);
        }
    }

    /**
     * Each call creates a fresh extractor, so callers never share one instance.
     */
    @Override
    public Extractor[] createExtractors() {
        return new Extractor[]{new FlacExtractor(0)};
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        return ExtractorsFactory.super.createExtractors(uri, map);
    }
}
