package sync

/**
 * A value that the store factory builds from its initializer.
 */
interface Store<T>
