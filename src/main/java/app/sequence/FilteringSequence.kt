package app.sequence

/**
 * A sequence that returns values from the underlying [source] sequence as long as they match
 * the given [predicate]. Iteration stops at the first value that doesn't match.
 */
class FilteringSequence<T>(private val source: Sequence<T>, private val predicate: (T) -> Boolean) : Sequence<T> {

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = source.iterator()
        // -1 for unknown, 0 for done, 1 for continue
        var state = -1
        var nextItem: T? = null


        // Takes one value from the source. A missing or non-matching value sets state 0 for good,
        // so values that match later are never returned.
        private fun gotoNext() {
            if (iterator.hasNext()) {
                val e = iterator.next()
                if (predicate(e)) {
                    nextItem = e
                    state = 1
                    return
                }
            }
            state = 0
        }

        override fun hasNext(): Boolean {
            if (state == -1)
                gotoNext()
            return state == 1
        }

        override fun next(): T {
            if (state == -1)
                gotoNext()
            if (state == 0)
                throw NoSuchElementException()
            val result = nextItem

            // Clean next to avoid keeping reference on yielded instance
            nextItem = null
            // Back to unknown, so the next hasNext or next call pulls a new value from the source.
            state = -1

            return result as T
        }
    }
}
