package sync

/**
 * Values by key, made by the store factory.
 */
interface CacheStore<K, V>
