package app.interop

import datastore.StoreException
import datastore.StoreExceptionHandler

/**
 * Rethrows every store exception unchanged; it never yields a fallback value.
 */
class SneakyThrowing<T> : StoreExceptionHandler<T> {
    override suspend fun handle(exception: StoreException): T {
        throw exception
    }
}
