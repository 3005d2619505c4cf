package sync

/**
 * Values by key, made by the store factory.
 */
interface MapStore<K, V>
