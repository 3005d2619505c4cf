// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an ad source that reports load errors down its listener chain.
package com.google.android.gms.internal.ads;

import android.util.Log;


public class x01 {

    public final Step d = new Step();
    public final Step e = new Step();

    /** One link of the chain that passes an ad error to the ad's listener, which logs it. */
    public static final class Step {
        public Step d;
        public Step e;
        public Step c;

        public void a(zzbew error) {
            Step next = c != null ? c : (d != null ? d : e);
            if (next != null) {
                next.a(error);
            } else {
                Log.w("Ads", "ad failed: " + error.a + " " + error.b);
            }
        }
    }
}
