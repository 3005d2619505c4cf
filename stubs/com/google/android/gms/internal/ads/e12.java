// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the dispatcher of audio renderer events.
package com.google.android.gms.internal.ads;

import android.util.Log;
import com.google.android.exoplayer2.decoder.DecoderCounters;


public class e12 {
    public final Listener b = new Listener();

    /** Receives the events; it logs them. */
    public static class Listener {
        public void q(DecoderCounters counters) {
            Log.d("AdAudio", "audio enabled");
        }

        public void m(String decoderName) {
            Log.d("AdAudio", "decoder released: " + decoderName);
        }
    }
}
