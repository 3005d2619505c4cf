// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the future result of loading an ad web view; it is set once the page has loaded.
package com.google.android.gms.internal.ads;

import java.util.concurrent.CompletableFuture;


public class ah_2 extends CompletableFuture<Object> implements bl1 {
    public final y70 view;

    public ah_2(y70 view) {
        this.view = view;
    }
}
