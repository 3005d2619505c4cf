// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a source of the SDK's signals.
package com.google.android.gms.internal.ads;

public class q81 {
    public final r81 a;

    public q81(r81 source) {
        this.a = source;
    }
}
