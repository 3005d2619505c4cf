// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): assertion helpers.
package com.google.android.gms.internal.ads;


public final class br0 {
    private br0() {
    }

    /** Throws IllegalStateException when {@code expression} is false. */
    public static void m(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
