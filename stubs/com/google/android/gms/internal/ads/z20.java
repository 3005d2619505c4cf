// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the SDK's set of pending futures.
package com.google.android.gms.internal.ads;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class z20 {
    /** Futures still running; each removes itself when it ends. */
    public static final Set<bl1> l = Collections.synchronizedSet(new HashSet<>());

    private z20() {
    }
}
