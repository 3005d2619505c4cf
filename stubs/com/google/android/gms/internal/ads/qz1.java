// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the playback info of the SDK's player.
package com.google.android.gms.internal.ads;


public class qz1 {
    public y00 a;
    public k42 b;
    public long d;
    public long s;
}
