// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): which ID3 frames to decode (Id3Decoder.FramePredicate).
package com.google.android.gms.internal.ads;

public interface oa2 {
    boolean a(int majorVersion, int id0, int id1, int id2, int id3);
}
