/*
 * Sealed base type for the messages that DataUnwrapCollector unwraps.
 */
package datastore

sealed class Message<T : Any>
