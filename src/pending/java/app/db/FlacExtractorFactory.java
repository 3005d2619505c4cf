package app.db;

import android.net.Uri;

import androidx.arch.core.util.Function;
import androidx.lifecycle.MutableLiveData;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.filter.OnceValue;

import container.FlacExtractor;

import extractor.Extractor;
import extractor.ExtractorsFactory;
import extractor.ExtractorsFactoryDefaults;

import java.util.Map;

/**
 * Only type 1 has a shared instance, so the database branch needs an instance built with type 0.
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
            case 0:
                return ((SupportSQLiteDatabase) obj).B0();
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
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
}
