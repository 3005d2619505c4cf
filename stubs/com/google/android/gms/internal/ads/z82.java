// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): a media input that can be peeked ahead (ExtractorInput).
package com.google.android.gms.internal.ads;


public interface z82 {
    /** Brings the peek position back to the read position. */
    void h();
}
