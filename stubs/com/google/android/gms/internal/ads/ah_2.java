// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the future result of loading an ad web view; it is set once the page has loaded.
package com.google.android.gms.internal.ads;

import java.util.concurrent.CompletableFuture;


public class ah_2 extends CompletableFuture<Object> implements bl1 {
    public final y70 view;

    /** What the future completes with once the page has loaded: the web view. */
    public final y70 c;

    public ah_2(y70 view) {
        this.view = view;
        this.c = view;
    }

    /** The page loaded: completes with {@code result}. */
    public void a(Object result) {
        complete(result);
    }

    /** The page failed to load. */
    public void b(Throwable error) {
        completeExceptionally(error);
    }
}
