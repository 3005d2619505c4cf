// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a failure to make an ad web view.
package com.google.android.gms.internal.ads;


public class d80 extends Exception {
    public d80(String message) {
        super(message);
    }
}
