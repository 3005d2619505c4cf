// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a media loader that reports to its listener.
package com.google.android.gms.internal.ads;


public class rc_2 {
    public sc_2 e;
}
