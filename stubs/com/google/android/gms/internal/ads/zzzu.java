// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): an ID3 frame: its id and its data (Id3Frame).
package com.google.android.gms.internal.ads;

public class zzzu {
    public final String a;
    public final byte[] b;

    public zzzu(String id, byte[] data) {
        this.a = id;
        this.b = data;
    }
}
