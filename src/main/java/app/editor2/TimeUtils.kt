package app.editor2

import java.util.concurrent.atomic.AtomicLong

object TimeUtils {
    private val last = AtomicLong()

    /**
     * An id taken from the clock in milliseconds, never repeated within the process: a second call
     * in the same millisecond gets the next number.
     */
    @JvmStatic
    fun generateId(): Long {
        while (true) {
            val previous = last.get()
            val next = maxOf(previous + 1, System.currentTimeMillis())
            if (last.compareAndSet(previous, next)) return next
        }
    }
}
