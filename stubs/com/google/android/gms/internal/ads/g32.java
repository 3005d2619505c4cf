// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): the device's SDK level (Util.SDK_INT).
package com.google.android.gms.internal.ads;

import android.os.Build;

public final class g32 {
    public static final int a = Build.VERSION.SDK_INT;

    private g32() {
    }
}
