/*
 * Holds resource decoders in lists grouped under string keys and remembers the keys in the order
 * they were first requested. getOrAddEntryList hands out a key's list for callers to add entries
 * to. getResourceClasses walks the keys in that order and collects, without duplicates, the
 * resource classes of entries that accept the data class and produce something assignable to the
 * requested class. Both methods synchronize on the registry.
 */
package registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.load.ResourceDecoder;

public class DecoderRegistry {
    public final List<String> keys = new ArrayList<>();
    public final Map<String, List<DecoderEntry<?, ?>>> decoders = new HashMap<>();

    /**
     * Creates the key's list on first use and returns the live list, so entries added to it are
     * seen by later lookups.
     */
    public final synchronized List<DecoderEntry<?, ?>> getOrAddEntryList(String key) {
        // The contains check keeps one copy of each key, in first-request order.
        if (!keys.contains(key)) {
            keys.add(key);
        }

        List<DecoderEntry<?, ?>> entries = decoders.get(key);
        if (entries == null) {
            entries = new ArrayList<>();
            decoders.put(key, entries);
        }
        return entries;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T, R> List<Class<R>> getResourceClasses(Class<T> dataClass, Class<R> resourceClass) {
        List<Class<R>> result = new ArrayList<>();
        for (String key : keys) {
            List<DecoderEntry<?, ?>> entries = decoders.get(key);
            if (entries == null) {
                continue;
            }

            for (DecoderEntry<?, ?> entry : entries) {
                if (entry.handles(dataClass, resourceClass)
                        && !result.contains((Class<R>) entry.resourceClass)) {
                    result.add((Class<R>) entry.resourceClass);
                }
            }
        }

        return result;
    }

    public static class DecoderEntry<T, R> {
        public final ResourceDecoder<T, R> decoder;
        public final Class<T> dataClass;
        public final Class<R> resourceClass;

        public DecoderEntry(Class<T> dataClass, Class<R> resourceClass,
                     ResourceDecoder<T, R> decoder) {
            this.dataClass = dataClass;
            this.resourceClass = resourceClass;
            this.decoder = decoder;
        }

        /**
         * True when the entry accepts the given data class and its output fits the requested
         * class. Example: an InputStream-to-Bitmap entry matches (FileInputStream, Object),
         * because InputStream accepts FileInputStream and Object accepts Bitmap.
         */
        public boolean handles(Class<?> dataClass, Class<?> resourceClass) {
            return this.dataClass.isAssignableFrom(dataClass)
                    && resourceClass.isAssignableFrom(this.resourceClass);
        }
    }
}
