// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the holder of an ad request's result.
package com.google.android.gms.internal.ads;

public class wt0 {
    public f81 request;

    public void V(f81 request) {
        this.request = request;
    }
}
