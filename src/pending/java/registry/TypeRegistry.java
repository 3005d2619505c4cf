package registry;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import collection.KeyMap;

import load.DecodePath;
import load.LoadPath;

import transcode.UnitTranscoder;

import util.ClassKey;

/**
 * Holds load paths keyed by ClassKey. EMPTY is a shared path whose only decode path uses Object
 * for every type and has no decoders.
 */
public class TypeRegistry {
    @SuppressWarnings("rawtypes")
    public static final LoadPath<?, ?, ?> EMPTY = new LoadPath<>(Object.class, Object.class, Object.class,
            Collections.singletonList(new DecodePath<>(Object.class, Object.class, Object.class,
                    Collections.emptyList(), new UnitTranscoder<>(), null)), null);

    public final KeyMap<ClassKey, LoadPath<?, ?, ?>> factories =
            new KeyMap<>();

    public final AtomicReference<ClassKey> currentKey = new AtomicReference<>();
}
