// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the handler of messages sent by an ad page.
package com.google.android.gms.internal.ads;


public class l80 {
    public final Holder b = new Holder();

    /** Holds the web view that the messages are for. */
    public static final class Holder {
        public Object b;
    }
}
