// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the holder of the running ad load's timer.
package com.google.android.gms.internal.ads;


public class kz0 {
    public Object a;
}
