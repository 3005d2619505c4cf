// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): native ad options.
package com.google.android.gms.internal.ads;


public class zzbnw {
    /** Where the ad choices icon goes: 0 top left, 1 top right, 2 bottom right, 3 bottom left. */
    public int e = 1;
}
