// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a listener told of an ad's view.
package com.google.android.gms.internal.ads;

import android.view.View;

public interface c50 {
    void g(View view);
}
