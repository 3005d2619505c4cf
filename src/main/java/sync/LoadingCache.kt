package sync

/**
 * Values by key, each computed by the loader on first use.
 */
interface LoadingCache<K, V>
