// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the ad video player adapter.
package com.google.android.gms.internal.ads;


public class zzcly {
    /** The listener of player events; null when none is set. */
    public l50 f;
}
