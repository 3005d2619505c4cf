package collection

/**
 * Lists of values grouped under a key. get hands out the live list of a key, made empty on its
 * first use, so callers may insert into it in place.
 */
class GroupMap<K, V> {
    private val groups = HashMap<K, MutableList<V>>()

    fun get(key: K): MutableList<V> = groups.getOrPut(key) { ArrayList() }

    fun put(key: K, value: V) {
        get(key).add(value)
    }
}
