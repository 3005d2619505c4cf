// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an ad media view; it has no media on this device.
package com.google.android.gms.internal.ads;


public class n60 implements sc_2 {
    /** Where media events go; null while no page listens. */
    public q50 m;
    public final Settings h = new Settings();

    /** Playback settings of the view. */
    public static final class Settings {
        /** Whether load failures are reported as load exceptions rather than load errors. */
        public boolean k;
    }
}
