// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): a score of a decoder for a format; higher is better (MediaCodecUtil.ScoreProvider).
package com.google.android.gms.internal.ads;


public interface p32 {
    int f_6(Object decoderInfo);
}
