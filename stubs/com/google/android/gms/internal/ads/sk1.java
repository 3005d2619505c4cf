// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the callback of a future value (success or failure).
package com.google.android.gms.internal.ads;

public interface sk1 {
    void k(Object result);

    void q(Throwable error);
}
