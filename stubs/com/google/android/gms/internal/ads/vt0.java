// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an ad request in flight: its result and its failure flag.
package com.google.android.gms.internal.ads;

public class vt0 {
    public final wt0 g = new wt0();
    public final xt0 h = new xt0();
}
