// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a module of the SDK's components; it may hold a handler or a builder part.
package com.google.android.gms.internal.ads;

import android.os.Handler;


public class va0 {
    public final int slot;
    public final Handler handler;
    public Object b;

    public va0(Handler handler) {
        this.slot = 0;
        this.handler = handler;
    }

    public va0(int slot, Object part) {
        this.slot = slot;
        this.handler = null;
        this.b = part;
    }
}
