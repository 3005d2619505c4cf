package app.sequence

/**
 * A sequence which returns the results of applying the given [transform] function to
 * the values in the underlying [source] sequence.
 *
 * The operation is _intermediate_ and _stateless_.
 */

class MappingSequence<T, R>(private val source: Sequence<T>, private val transform: (T) -> R) : Sequence<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val iterator = source.iterator()
        override fun hasNext() = iterator.hasNext()
        // transform runs lazily, once per next call. hasNext never invokes it.
        override fun next() = transform(iterator.next())
    }
}
