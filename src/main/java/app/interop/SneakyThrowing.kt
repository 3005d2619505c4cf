/*
 * Rethrows each corruption exception unchanged instead of supplying a replacement value.
 */
package app.interop

import androidx.datastore.core.CorruptionException
import datastore.StoreExceptionHandler

class SneakyThrowing<T> : StoreExceptionHandler<T> {
    override suspend fun handle(exception: CorruptionException): T {
        throw exception
    }
}
