// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the owner of an ad player: its context.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class o70 {
    public final Context c;

    public o70(Context context) {
        this.c = context;
    }
}
