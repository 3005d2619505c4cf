/*
 * Adapts a collector of nullable values to accept Message wrappers: Data passes its payload on,
 * Close and Failure rethrow their throwable, and Uninitialized fails with IllegalStateException.
 */
package datastore

import kotlinx.coroutines.flow.FlowCollector

class DataUnwrapCollector<T : Any>(
    private val upstream: FlowCollector<T?>
) : FlowCollector<Message<T>> {
    override suspend fun emit(value: Message<T>) {
        when (value) {
            is Close -> throw value.throwable
            is Failure -> throw value.throwable
            is Data -> upstream.emit(value.v)
            is Uninitialized -> error(
                "This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542"
            )
        }
    }
}
