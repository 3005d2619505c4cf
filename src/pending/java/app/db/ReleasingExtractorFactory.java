/*
 * Combines a database function, LiveData wrappers, a value callback, a release consumer and a
 * container extractor factory in one class. The constructor's type steers only apply; the other
 * methods behave the same for every instance.
 */
package app.db;

import android.net.Uri;

import androidx.arch.core.util.Function;
import androidx.lifecycle.MutableLiveData;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.dialog.ValueCallback;
import app.filter.OnceValue;

import container.ContainerExtractor;

import extractor.Extractor;
import extractor.ExtractorsFactory;
import extractor.ExtractorsFactoryDefaults;

import java.util.Map;

import player.Callback;

import util.Consumer;

public final class ReleasingExtractorFactory implements Function, ValueCallback, Callback, ExtractorsFactory, Consumer {
    public static final ReleasingExtractorFactory INSTANCE_0 = new ReleasingExtractorFactory(0);
    public static final ReleasingExtractorFactory INSTANCE_1 = new ReleasingExtractorFactory(1);
    public static final ReleasingExtractorFactory INSTANCE_2 = new ReleasingExtractorFactory(2);
    public static final ReleasingExtractorFactory INSTANCE_3 = new ReleasingExtractorFactory(3);
    public static final ReleasingExtractorFactory INSTANCE_5 = new ReleasingExtractorFactory(5);
    public static final ReleasingExtractorFactory INSTANCE_6 = new ReleasingExtractorFactory(6);
    // Selects which of the bundled callbacks this instance performs
    public final int type;

    public ReleasingExtractorFactory(int type) {
        this.type = type;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.type) {
            case 0:
                // Type 0 returns whatever o0 yields for the database.
                return ((SupportSQLiteDatabase) obj).o0();
            default:
                // Types 1, 2, 3, 5 and 6 land here; a non-null value that is not a OnceValue fails
                // the cast.
                return new MutableLiveData<>((OnceValue) obj);
        }
    }

    /**
     * A value that is not an Integer fails the cast.
     */
    @Override
    public void acceptInteger(Object integer) {
        ((Integer) integer).intValue();
    }

    /**
     * Every instance releases through field b of the given item; an item of another class fails
     * the cast.
     */
    @Override
    public void accept(Object obj) {
        ((com.google.android.exoplayer2.source.p_2.c_2) obj).b.release();
    }

    @Override
    public Extractor[] createExtractors() {
        // Each call returns a new array with one ContainerExtractor built with 0.
        return new Extractor[]{new ContainerExtractor(0)};
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        // The Uri and map go to the shared default handling with this factory.
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
}
