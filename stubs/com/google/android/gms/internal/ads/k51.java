// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a factory of ad loaders.
package com.google.android.gms.internal.ads;

public class k51 {
    public zf0 c(u61 request) {
        return new zf0(request);
    }
}
