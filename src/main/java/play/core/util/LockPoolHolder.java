/*
 * Shares one thread-safe pool that holds at most seven released objects for reuse.
 */
package play.core.util;

import androidx.core.util.Pools;

public final class LockPoolHolder {
    public static final Pools.SynchronizedPool<Object> lockPool = new Pools.SynchronizedPool<>(7);
}
