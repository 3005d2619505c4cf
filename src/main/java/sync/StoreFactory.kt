/*
 * Declares factory methods that each build a store, map, cache or Mapper from an initializer,
 * loader or function; how values are held is left to implementations.
 */
package sync

interface StoreFactory {
    fun <T> lazy(init: () -> T): Store<T>

    fun <K, V> createMap(): MapStore<K, V>

    fun <K, V> createCache(): CacheStore<K, V>

    fun <K, V> createLoading(loader: (K) -> V): LoadingCache<K, V>

    fun <T> createSingle(init: () -> T): SingleStore<T>

    fun <T> createWithDefault(init: () -> T, defaultValue: T): Store<T>

    fun <K, V> createFunctionCache(function: (K) -> V): Mapper<K, V>

    fun <T> createFiltered(
        init: () -> T,
        fallback: (Boolean) -> T,
        consumer: (T) -> Unit
    ): Store<T>
}
