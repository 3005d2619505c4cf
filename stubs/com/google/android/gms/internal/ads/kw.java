// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an error of the ad's JavaScript engine.
package com.google.android.gms.internal.ads;

public class kw extends Exception {
    public kw(String message) {
        super(message);
    }
}
