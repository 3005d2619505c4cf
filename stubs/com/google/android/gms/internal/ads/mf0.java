// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a holder of an ad's load state.
package com.google.android.gms.internal.ads;

public class mf0 {
    public final ag0 f = new ag0();
}
