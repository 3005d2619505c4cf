/*
 * Minimal lock contract, implemented by a real-lock wrapper and a no-op object.
 */
package sync

interface Locker {
    fun lock()
    fun unlock()

    companion object {
        const val defaultValue = 0
    }
}
