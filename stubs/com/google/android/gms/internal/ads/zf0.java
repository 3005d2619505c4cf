// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an ad loader: on a device with no ad service it loads nothing.
package com.google.android.gms.internal.ads;

public class zf0 {
    public final u61 request;

    public zf0(u61 request) {
        this.request = request;
    }
}
