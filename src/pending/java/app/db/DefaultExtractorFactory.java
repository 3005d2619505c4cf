/*
 * Combines a database function, LiveData wrappers, a consumer and an MP3 extractor factory; type
 * only picks the apply branch, and the rest behaves alike for every instance.
 */
package app.db;

import android.net.Uri;

import androidx.arch.core.util.Function;
import androidx.lifecycle.MutableLiveData;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.media.extractor.Mp3Extractor;

import extractor.Extractor;
import extractor.ExtractorsFactory;
import extractor.ExtractorsFactoryDefaults;

import java.util.Map;

import player.Callback;

import state.StateValue;

import util.Consumer;

public final class DefaultExtractorFactory implements Function, Callback, Consumer, ExtractorsFactory {
    public static final DefaultExtractorFactory INSTANCE_0 = new DefaultExtractorFactory(0);
    public static final DefaultExtractorFactory INSTANCE_1 = new DefaultExtractorFactory(1);
    public static final DefaultExtractorFactory INSTANCE_2 = new DefaultExtractorFactory(2);
    public static final DefaultExtractorFactory INSTANCE_5 = new DefaultExtractorFactory(5);
    // Selects which of the bundled callbacks this instance performs
    public final int type;

    public DefaultExtractorFactory(int type) {
        this.type = type;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.type) {
            case 0:
                // Type 0 returns whatever t0 yields for the database.
                return ((SupportSQLiteDatabase) obj).t0();
            case 1:
                return new MutableLiveData<>((StateValue) obj);
            default:
                // Types 2 and 5 land here; a non-null value that is not a Long fails the cast.
                return new MutableLiveData<>((Long) obj);
        }
    }

    /**
     * Calls a on the given object whatever the type.
     */
    @Override
    public void accept(Object obj) {
        ((com.google.android.exoplayer2.drm.e_2.a_2) obj).a();
    }

    @Override
    public Extractor[] createExtractors() {
        // A fresh array with one new Mp3Extractor per call.
        return new Extractor[]{new Mp3Extractor()};
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        // Passes the Uri and map to the shared default handling with this factory.
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
}
