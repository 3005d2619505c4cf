// Stand-in for the video SDK's render settings (not in the tree): switches the engine reads, and free storage.
package com.lansosdk.box;

import android.os.Environment;
import android.os.StatFs;

public final class RenderConfig {

    /** Align output sizes even where the engine would keep them. */
    public static boolean forceSizeAlign = false;
    /** Align output sizes because the device's encoder needs it. */
    public static boolean alignForDevice = false;
    private static boolean pboEnabled = false;

    private RenderConfig() {
    }

    /** Whether frames are read back through pixel-buffer objects. */
    public static boolean isPboEnabled() {
        return pboEnabled;
    }

    /** Bytes free on the data partition. */
    public static long getAvailableMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
