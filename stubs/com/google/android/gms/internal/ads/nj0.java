// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the listener of an ad web view's page load.
package com.google.android.gms.internal.ads;

public interface nj0 {
    void a(boolean loaded);
}
