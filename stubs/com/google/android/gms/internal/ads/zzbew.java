// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an ad error: its code and message.
package com.google.android.gms.internal.ads;


public class zzbew {
    public final int a;
    public final String b;

    public zzbew(int code, String message) {
        this.a = code;
        this.b = message;
    }
}
