// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an ad web view over a real WebView; no ad page comes on this device.
package com.google.android.gms.internal.ads;

import android.webkit.WebView;
import org.json.JSONObject;


public class zzcpe implements y70 {
    public final WebView a;
    private final b80 client = new b80();
    public e50 mediaCallback;

    public zzcpe(WebView webView) {
        this.a = webView;
    }

    /** The view's client. */
    public b80 E0() {
        return client;
    }

    @Override
    public void M0(e50 callback) {
        this.mediaCallback = callback;
    }

    @Override
    public void O0(String event, JSONObject data) {
        a.evaluateJavascript("void(0)", null);
    }
}
