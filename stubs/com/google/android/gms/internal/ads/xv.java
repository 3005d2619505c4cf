// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the holder of an ad web view.
package com.google.android.gms.internal.ads;

import android.webkit.WebView;


public final class xv {
    public final WebView a;

    public xv(WebView webView) {
        this.a = webView;
    }
}
