// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the queue of preloaded ad futures, newest first.
package com.google.android.gms.internal.ads;

import java.util.ArrayDeque;


public final class r81 {
    public final ArrayDeque<bl1> a = new ArrayDeque<>();

    /** The signals: none on a device with no ad service. */
    public fn e() {
        return new fn();
    }
}
