// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the factory of ad web views.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;


public final class e80 {
    private e80() {
    }

    /** Makes a web view for an ad page in {@code context}; the other settings are kept by the SDK. */
    public static y70 a(Context context, ye_2 size, String baseUrl, boolean transparent, boolean offscreen, u6_2 settings,
            Object a, zzcjf version, Object b, Object c, Object d, ih_2 listener, Object e, Object f) {
        WebView webView = new WebView(context);
        if (size != null) {
            webView.setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
        }
        return new zzcpe(webView);
    }
}
