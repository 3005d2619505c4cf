// Stand-in for an internal class of Play Core asset packs (not served here): a failure while getting the next extraction task.
package com.google.android.play.core.assetpacks;


public class q0_2 extends RuntimeException {
    /** The session it belongs to, or -1. */
    public final int zza;

    public q0_2(String message, int sessionId) {
        super(message);
        this.zza = sessionId;
    }
}
