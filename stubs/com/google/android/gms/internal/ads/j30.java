// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the logger of Play Core's asset packs as the SDK carries it.
package com.google.android.gms.internal.ads;

import android.util.Log;


public class j30 {
    private final String tag;

    public j30(String tag) {
        this.tag = tag;
    }

    public void a(String message) {
        Log.i(tag, message);
    }

    public void b(String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }

    public void e(String message) {
        Log.w(tag, message);
    }
}
