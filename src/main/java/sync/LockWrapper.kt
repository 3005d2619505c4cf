/*
 * Adapts any java.util.concurrent Lock, a ReentrantLock by default, to Locker by forwarding both
 * calls.
 */
package sync

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

open class LockWrapper(val delegate: Lock = ReentrantLock()) : Locker {
    override fun lock() = delegate.lock()
    override fun unlock() = delegate.unlock()
}
