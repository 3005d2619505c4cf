// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the ad choices info of a native ad.
package com.google.android.gms.internal.ads;


public class uq {
    /** Where the icon goes, as in zzbnw.e. */
    public int h = 1;
}
