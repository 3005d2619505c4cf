// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the sink that passes media events to the ad's page.
package com.google.android.gms.internal.ads;


public interface q50 {
    void b(String event, Object data);

    void d(String event, Object data);
}
