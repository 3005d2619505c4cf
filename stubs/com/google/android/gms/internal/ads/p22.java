// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the task that restarts a media codec after a flush.
package com.google.android.gms.internal.ads;

import android.media.MediaCodec;


public class p22 implements Runnable {
    public final MediaCodec a;

    public p22(MediaCodec codec) {
        this.a = codec;
    }

    @Override
    public void run() {
        a.start();
    }
}
