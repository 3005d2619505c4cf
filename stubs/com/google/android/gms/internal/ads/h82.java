// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the dispatcher of video renderer events.
package com.google.android.gms.internal.ads;

import android.util.Log;
import com.google.android.exoplayer2.decoder.DecoderCounters;


public class h82 {
    public final Listener b = new Listener();

    /** Receives the events; it logs them. */
    public static class Listener {
        public void t(DecoderCounters counters) {
            Log.d("AdVideo", "video disabled");
        }
    }
}
