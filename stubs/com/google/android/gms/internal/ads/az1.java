// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an update of the SDK player's playback info.
package com.google.android.gms.internal.ads;


public class az1 {
    public qz1 b;
    public int c;
    public boolean d;
    public int e;
    public boolean f;
    public int g;
}
