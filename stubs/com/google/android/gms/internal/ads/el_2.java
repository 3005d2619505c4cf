// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the holder of the SDK's flag values; with no server config each flag has its default.
package com.google.android.gms.internal.ads;


public final class el_2 {
    public static final el_2 d = new el_2();
    public final Flags c = new Flags();

    /** Reads flags. */
    public static final class Flags {
        public <T> T a(po<T> flag) {
            return flag.b;
        }
    }
}
