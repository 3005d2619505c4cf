package datastore

import androidx.datastore.core.CorruptionException

/**
 * Decides what a store yields when its file can't be read: a replacement value, or a rethrow.
 */
interface StoreExceptionHandler<T> {
    suspend fun handle(exception: CorruptionException): T
}
