// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a failure while gathering the SDK's signals.
package com.google.android.gms.internal.ads;

public class l81 extends Exception {
    public l81(Throwable cause) {
        super(cause);
    }
}
