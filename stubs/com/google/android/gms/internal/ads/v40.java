// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a target of string messages from the ad page.
package com.google.android.gms.internal.ads;


public interface v40 {
    void c(String message);
}
