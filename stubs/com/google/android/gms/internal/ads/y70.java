// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an ad web view.
package com.google.android.gms.internal.ads;

import org.json.JSONObject;


public interface y70 {
    /** Hands the view a callback that places its media. */
    void M0(e50 callback);

    /** Sends an event with its data to the page. */
    void O0(String event, JSONObject data);
}
