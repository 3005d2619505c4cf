// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the client of an ad web view that handles its messages.
package com.google.android.gms.internal.ads;

import android.net.Uri;


public interface b80 {
    void p(Uri uri);
}
