package play.core.util;

import pool.SizedPool;

public final class LockPoolHolder {
    /**
     * One static pool, created with size argument 7, shared through this holder.
     */
    public static final SizedPool lockPool = new SizedPool(7);
}
