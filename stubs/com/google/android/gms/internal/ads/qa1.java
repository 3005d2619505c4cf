// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a listener of named ad events.
package com.google.android.gms.internal.ads;

public interface qa1 {
    void q(ma1 source, String label);
}
