// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the ad video player listener; it logs each event.
package com.google.android.gms.internal.ads;

import android.util.Log;


public class zzckv implements l50 {
    /** Reports one player event with its key/value parameters. */
    public void c(String event, String... params) {
        StringBuilder builder = new StringBuilder(event);
        for (int i = 0; i + 1 < params.length; i += 2) {
            builder.append(' ').append(params[i]).append('=').append(params[i + 1]);
        }
        Log.d("AdVideo", builder.toString());
    }
}
