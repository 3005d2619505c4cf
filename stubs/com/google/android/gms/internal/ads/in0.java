// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the asset names of a native ad's media view.
package com.google.android.gms.internal.ads;

import java.util.Collections;
import java.util.List;


public final class in0 {
    /** Names a media view can be registered under; this device has no ad media. */
    public static final List<String> n = Collections.emptyList();

    private in0() {
    }
}
