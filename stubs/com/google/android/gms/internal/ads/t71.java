// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a factory of ad loaders.
package com.google.android.gms.internal.ads;

public class t71 {
    public zf0 b(u61 request) {
        return new zf0(request);
    }
}
