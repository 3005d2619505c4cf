/*
 * Gathers a statement function, LiveData wrappers, a consumer and an extractor factory in one
 * class. The constructor's type only steers apply; accept and both createExtractors methods behave
 * the same for every instance.
 */
package app.db;

import android.net.Uri;

import androidx.arch.core.util.Function;
import androidx.lifecycle.MutableLiveData;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.media.extractor.AudioExtractor;

import com.fenvaro.videoeditor.vo.Audio;

import extractor.Extractor;
import extractor.ExtractorsFactory;
import extractor.ExtractorsFactoryDefaults;

import java.util.Map;

import player.Callback;

import util.Consumer;

public final class AudioExtractorFactory implements Function, Callback, Consumer, ExtractorsFactory {
    public static final AudioExtractorFactory INSTANCE_0 = new AudioExtractorFactory(0);
    public static final AudioExtractorFactory INSTANCE_1 = new AudioExtractorFactory(1);
    public static final AudioExtractorFactory INSTANCE_2 = new AudioExtractorFactory(2);
    public static final AudioExtractorFactory INSTANCE_3 = new AudioExtractorFactory(3);
    public static final AudioExtractorFactory INSTANCE_5 = new AudioExtractorFactory(5);
    // Selects which of the bundled callbacks this instance performs
    public final int type;

    public AudioExtractorFactory(int type) {
        this.type = type;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.type) {
            case 0:
                // Type 0 returns whatever I0 yields for the statement.
                return ((SupportSQLiteStatement) obj).I0();
            case 1:
                return new MutableLiveData<>((Audio) obj);
            default:
                // Types 2, 3 and 5 land here; a non-null value that is not a Boolean fails the
                // cast.
                return new MutableLiveData<>((Boolean) obj);
        }
    }

    /**
     * Calls c on the given object for every type.
     */
    @Override
    public void accept(Object obj) {
        ((com.google.android.exoplayer2.drm.e_2.a_2) obj).c();
    }

    @Override
    public Extractor[] createExtractors() {
        // Each call builds a new array holding one AudioExtractor.
        return new Extractor[]{new AudioExtractor()};
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        // The Uri and map go to the shared default handling along with this factory.
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
}
