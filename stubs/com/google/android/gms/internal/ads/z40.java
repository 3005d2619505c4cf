// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the holder of the SDK's executors.
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;


public final class z40 {
    public static final Executor e = new y40();

    private z40() {
    }
}
