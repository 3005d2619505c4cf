// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a receiver of the app's context.
package com.google.android.gms.internal.ads;

import android.content.Context;

public interface ch0 {
    void t(Context context);
}
