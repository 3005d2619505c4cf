// Stand-in for the Google Mobile Ads SDK's internal MobileAds singleton (not served here); initialization records itself and loads nothing.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class qn {
    private static final qn INSTANCE = new qn();

    private volatile boolean initialized;

    private qn() {
    }

    /** The process-wide instance. */
    public static qn b() {
        return INSTANCE;
    }

    /**
     * Initializes the ads SDK for the application. On this device no ad service is present, so
     * only the state is kept; a later ad request gets no fill.
     */
    public void d(Context context, String applicationCode, Object listener) {
        if (!initialized) {
            initialized = true;
            Log.i("Ads", "Mobile ads initialized without an ad service; requests get no fill.");
        }
    }

    public boolean isInitialized() {
        return initialized;
    }
}
