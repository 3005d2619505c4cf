// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an ad load error: its code and message.
package com.google.android.gms.internal.ads;

public class fy0 extends Exception {
    public final int a;

    public fy0(int code, String message) {
        super(message);
        this.a = code;
    }
}
