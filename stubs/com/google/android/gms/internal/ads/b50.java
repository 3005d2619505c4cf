// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a listener of ad rendering.
package com.google.android.gms.internal.ads;

public interface b50 {
    /** Gets the rendered ad, or null when there is none. */
    void a(Object result);

    /** Rendering failed: there is no ad. */
    default void b(Exception error) {
        a(null);
    }
}
