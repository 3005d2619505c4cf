/*
 * Combines a statement function, a LiveData wrapper, a DRM release callback and a raw audio
 * extractor factory; type decides only which branch apply takes.
 */
package app.db;

import android.net.Uri;

import androidx.arch.core.util.Function;
import androidx.lifecycle.MutableLiveData;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.filter.OnceValue;
import app.media.extractor.RawAudioExtractor;

import extractor.Extractor;
import extractor.ExtractorsFactory;
import extractor.ExtractorsFactoryDefaults;

import java.util.Map;

import mediadrm.MediaDrmHelper;

import player.Callback;

public final class MediaExtractorFactory implements Function, Callback, com.google.android.exoplayer2.drm.f_2.b_2, ExtractorsFactory {
    public static final MediaExtractorFactory INSTANCE_0 = new MediaExtractorFactory(0);
    public static final MediaExtractorFactory INSTANCE_1 = new MediaExtractorFactory(1);
    public static final MediaExtractorFactory INSTANCE_3 = new MediaExtractorFactory(3);
    public static final MediaExtractorFactory INSTANCE_4 = new MediaExtractorFactory(4);
    // Selects which of the bundled callbacks this instance performs
    public final int type;

    public MediaExtractorFactory(int type) {
        this.type = type;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.type) {
            case 0:
                // Type 0 returns whatever p yields for the statement.
                return ((SupportSQLiteStatement) obj).p();
            default:
                // Types 1, 3 and 4 wrap the value; a non-null value that is not a OnceValue fails
                // the cast.
                return new MutableLiveData<>((OnceValue) obj);
        }
    }

    /**
     * Delegates to MediaDrmHelper.releaseAll for every instance.
     */
    @Override
    public void release() {
        MediaDrmHelper.releaseAll();
    }

    @Override
    public Extractor[] createExtractors() {
        // Each call returns a fresh array with one RawAudioExtractor built with 0.
        return new Extractor[]{new RawAudioExtractor(0)};
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        // The Uri and map go to the shared default handling with this factory.
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
}
