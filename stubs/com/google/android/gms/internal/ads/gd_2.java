// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): a loader that a composite advances (SequenceableLoader).
package com.google.android.gms.internal.ads;

public interface gd_2 {
    /** The next position this loader wants to load from, or Long.MIN_VALUE when it is done. */
    long zza_2();

    /** Loads on from {@code position}; true when something was loaded. */
    boolean l(long position);
}
