// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): checks of a component builder (as Dagger's Preconditions).
package com.google.android.gms.internal.ads;


public final class s9_2 {
    private s9_2() {
    }

    /** Throws IllegalStateException naming {@code type} when the module was not set. */
    public static <T> void k(T module, Class<T> type) {
        if (module == null) {
            throw new IllegalStateException(type.getCanonicalName() + " must be set");
        }
    }
}
