// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a session of the SDK's signal collection.
package com.google.android.gms.internal.ads;

public class gv1 {
    public final dt1 request;

    public gv1(dt1 request) {
        this.request = request;
    }
}
