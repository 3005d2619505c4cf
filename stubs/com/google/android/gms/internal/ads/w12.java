// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): an audio sink with its processors (DefaultAudioSink).
package com.google.android.gms.internal.ads;

public class w12 {
    public final a12[] a;
    public final boolean b;

    public w12(a12[] processors, boolean enableFloatOutput) {
        this.a = processors;
        this.b = enableFloatOutput;
    }
}
