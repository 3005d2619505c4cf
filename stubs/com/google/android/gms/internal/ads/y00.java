// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a timeline of the SDK's media player.
package com.google.android.gms.internal.ads;


public abstract class y00 {
    /** Whether the timeline is empty. */
    public abstract boolean o();
}
