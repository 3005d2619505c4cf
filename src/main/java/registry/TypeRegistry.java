/*
 * Holds a shared LoadPath from Object to Object whose single decode path has no decoders and a
 * unit transcoder, a map of load paths keyed by MultiClassKey, and an atomic reference to a
 * current key.
 */
package registry;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import com.bumptech.glide.util.MultiClassKey;

public class TypeRegistry {
    @SuppressWarnings("rawtypes")
    public static final LoadPath<?, ?, ?> EMPTY = new LoadPath<>(Object.class, Object.class, Object.class,
            Collections.singletonList(new DecodePath<>(Object.class, Object.class, Object.class,
                    Collections.emptyList(), new UnitTranscoder<>(), null)), null);

    public final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> factories =
            new ArrayMap<>();

    public final AtomicReference<MultiClassKey> currentKey = new AtomicReference<>();
}
