/*
 * Singleton Locker whose lock and unlock do nothing, so guarded code runs without exclusion.
 */
package sync

object NoOpLock : Locker {
    override fun lock() {}
    override fun unlock() {}
}
