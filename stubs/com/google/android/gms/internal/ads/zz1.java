// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the SDK's cache of loaded ad assets.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class zz1 {
    public final Context context;
    public final Object owner;
    public final byte[] data;

    public zz1(Context context, Object owner, byte[] data) {
        this.context = context;
        this.owner = owner;
        this.data = data;
    }
}
