// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a target of SDK events; it logs them.
package com.google.android.gms.internal.ads;

import android.util.Log;


public class yj1 {
    public void t(fh1 event) {
        Log.d("Ads", "event " + event);
    }
}
