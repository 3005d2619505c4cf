/*
 * A Mapper is itself a function type, invoked like any (P) -> R.
 */
package sync

interface Mapper<P, R> : (P) -> R
