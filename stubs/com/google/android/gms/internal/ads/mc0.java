// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the monitor of an ad's visibility.
package com.google.android.gms.internal.ads;


public class mc0 {
    /** The web view that gets the visibility updates. */
    public y70 a;
}
