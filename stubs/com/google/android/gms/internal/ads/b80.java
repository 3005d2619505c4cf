// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the client of an ad web view that handles its messages.
package com.google.android.gms.internal.ads;

import android.net.Uri;
import android.util.Log;

public class b80 {
    /** Hears when the page has loaded. */
    public c80 g;

    /** Handles a message that the page sent as a URL. */
    public void p(Uri uri) {
        Log.d("AdWebView", "message " + uri.getPath());
    }
}
