// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the load state of an ad: whether its last load succeeded.
package com.google.android.gms.internal.ads;

public class ag0 {
    public Boolean loaded;

    public void e0(boolean loaded) {
        this.loaded = loaded;
    }
}
