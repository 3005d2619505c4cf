// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a media period id of the SDK's player.
package com.google.android.gms.internal.ads;


public class k42 {
    /** Whether the period is an ad inside the media. */
    public boolean a() {
        return false;
    }
}
