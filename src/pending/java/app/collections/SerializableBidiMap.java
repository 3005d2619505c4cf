/*
 * Bidirectional map backed by two HashMaps that can be serialized. Only the forward map is
 * written, and both directions are rebuilt through putAll on read. createBidiMap makes the inverse
 * view the same class over the same maps in swapped roles.
 */
package app.collections;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.AbstractDualBidiMap;

public class SerializableBidiMap<K, V>  extends AbstractDualBidiMap<K, V> implements Serializable {
    private static final long serialVersionUID = 721969328361808L;

    public SerializableBidiMap() {
        super(new HashMap(), new HashMap());
    }

    public SerializableBidiMap(Map<? extends K, ? extends V> map) {
        super(new HashMap(), new HashMap());
        // putAll goes through put, which keeps both maps consistent; if a value repeats, the key
        // inserted later replaces the earlier mapping for that value.
        this.putAll(map);
    }

    public SerializableBidiMap(Map<K, V> normalMap, Map<V, K> reverseMap, BidiMap<V, K> inverseMap) {
        super(normalMap, reverseMap, inverseMap);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Fresh maps replace whatever defaultReadObject left in these fields before entries are
        // re-added.
        this.normalMap = new HashMap();
        this.reverseMap = new HashMap();
        this.putAll((Map)in.readObject());
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The reverse map is not written because readObject derives it again from this one.
        out.writeObject(this.normalMap);
    }

    @Override
    public BidiMap<V, K> createBidiMap(Map<V, K> normalMap, Map<K, V> reverseMap, BidiMap<K, V> inverseMap) {
        return new SerializableBidiMap<>(normalMap, reverseMap, inverseMap);
    }
}
