// Stand-in for the ads SDK's internal signal-service response (not served here).
package com.google.android.gms.internal.ads;

/** A response of the device's signal service; {@code c} is its status code. */
public final class zzfoa {
    public final int c;
    public final byte[] b;

    public zzfoa(int status, byte[] payload) {
        this.c = status;
        this.b = payload;
    }
}
