// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a callback run when the JavaScript engine is asked for.
package com.google.android.gms.internal.ads;

public interface w80 {
    void zza_3();
}
