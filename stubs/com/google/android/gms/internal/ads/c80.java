// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the page listener that completes a web view's future when the page has loaded.
package com.google.android.gms.internal.ads;


public class c80 {
    public final ah_2 result;
    public final int kind;

    public c80(ah_2 result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    /** The page is loaded: the future gets the view. */
    public void a() {
        result.complete(result.view);
    }
}
