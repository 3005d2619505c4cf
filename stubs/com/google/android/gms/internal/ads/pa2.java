// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): an ID3 tag header: its version, unsynchronisation and size (Id3Decoder.Id3Header).
package com.google.android.gms.internal.ads;

public final class pa2 {
    public final int a;
    public final boolean b;
    public final int c;

    public pa2(int majorVersion, boolean unsynchronized, int framesSize) {
        this.a = majorVersion;
        this.b = unsynchronized;
        this.c = framesSize;
    }
}
