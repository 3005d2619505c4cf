// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): the fields of a WAV "fmt " chunk (WavHeader).
package com.google.android.gms.internal.ads;


public final class m2_2 {
    public final int a;
    public final int b;
    public final int c;
    public final int d;
    public final int e;
    public final byte[] f;

    public m2_2(int audioFormat, int channelCount, int sampleRate, int blockAlign, int bitsPerSample, byte[] extraData) {
        this.a = audioFormat;
        this.b = channelCount;
        this.c = sampleRate;
        this.d = blockAlign;
        this.e = bitsPerSample;
        this.f = extraData;
    }
}
