// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): a renderer of the player (Renderer): its track type.
package com.google.android.gms.internal.ads;

public abstract class wz1 {
    public final int a;

    protected wz1(int trackType) {
        this.a = trackType;
    }
}
