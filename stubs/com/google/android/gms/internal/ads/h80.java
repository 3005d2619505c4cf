// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an ad web view with its client; no page is loaded on this device.
package com.google.android.gms.internal.ads;

import android.util.Log;
import org.json.JSONObject;


public class h80 implements y70 {
    /** The view's client; null until one is attached. */
    public b80 m;
    public e50 mediaCallback;

    @Override
    public void M0(e50 callback) {
        this.mediaCallback = callback;
    }

    @Override
    public void O0(String event, JSONObject data) {
        Log.d("AdWebView", "no page to receive " + event);
    }
}
