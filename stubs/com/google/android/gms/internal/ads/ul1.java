// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a listener of the host's lifecycle.
package com.google.android.gms.internal.ads;


public interface ul1 {
    void onResume();

    void onPause();
}
