/*
 * Combines a database function, LiveData wrappers, a consumer, a listener event and a stream
 * extractor factory. The constructor's type matters only to apply; accept, invoke and
 * createExtractors act the same for every instance.
 */
package app.db;

import android.net.Uri;

import androidx.arch.core.util.Function;
import androidx.lifecycle.MutableLiveData;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.filter.OnceValue;

import extractor.Extractor;
import extractor.ExtractorsFactory;
import extractor.ExtractorsFactoryDefaults;

import java.util.Map;

import player.Callback;
import player.ExoPlaybackException;
import player.ExoTimeoutException;

import state.StateValue;

import stream.StreamExtractor;

import util.Consumer;
import util.ListenerGroup;

public final class DrmExtractorFactory implements Function, ListenerGroup.Event, Consumer, ExtractorsFactory, Callback {
    public static final DrmExtractorFactory INSTANCE_0 = new DrmExtractorFactory(0);
    public static final DrmExtractorFactory INSTANCE_1 = new DrmExtractorFactory(1);
    public static final DrmExtractorFactory INSTANCE_2 = new DrmExtractorFactory(2);
    public static final DrmExtractorFactory INSTANCE_3 = new DrmExtractorFactory(3);
    public static final DrmExtractorFactory INSTANCE_5 = new DrmExtractorFactory(5);
    public static final DrmExtractorFactory INSTANCE_6 = new DrmExtractorFactory(6);
    // Selects which of the bundled callbacks this instance performs
    public final int type;

    public DrmExtractorFactory(int type) {
        this.type = type;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.type) {
            case 0:
                // Type 0 returns the database file path.
                return ((SupportSQLiteDatabase) obj).getPath();
            case 1:
                return new MutableLiveData<>((OnceValue) obj);
            default:
                // Types 2, 3, 5 and 6 land here; a non-null value that is not a StateValue fails
                // the cast.
                return new MutableLiveData<>((StateValue) obj);
        }
    }

    /**
     * Calls b on the given object.
     */
    @Override
    public void accept(Object obj) {
        ((com.google.android.exoplayer2.drm.e_2.a_2) obj).b();
    }

    /**
     * Each call builds a new timeout exception, wraps it as an unexpected playback error with code
     * 1003, and passes it to W on the listener.
     */
    @Override
    public void invoke(Object obj) {
        ((com.google.android.exoplayer2.q_2.c_2) obj).W(ExoPlaybackException.createForUnexpected(new ExoTimeoutException(1), 1003));
    }

    @Override
    public Extractor[] createExtractors() {
        // Returns a new single-element array with a fresh StreamExtractor.
        return new Extractor[]{new StreamExtractor()};
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        // Defers the Uri and map variant to the shared default handling.
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
}
