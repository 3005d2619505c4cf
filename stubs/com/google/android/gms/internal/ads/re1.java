// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the device signals the SDK collects.
package com.google.android.gms.internal.ads;

import android.content.Context;


public final class re1 {
    private re1() {
    }

    /** The named signal for this app; this device has no ad service, so none is known. */
    public static Object a(Context context, String name, Object defaultValue) {
        return defaultValue;
    }
}
