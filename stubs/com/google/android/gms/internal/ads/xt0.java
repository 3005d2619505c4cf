// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the failure flag of an ad request.
package com.google.android.gms.internal.ads;

public class xt0 {
    public boolean failed;

    public void f(boolean failed) {
        this.failed = failed;
    }
}
