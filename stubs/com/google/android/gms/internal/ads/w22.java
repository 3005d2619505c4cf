// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the callback of an asynchronous media codec.
package com.google.android.gms.internal.ads;


public class w22 {
    public final Object a = new Object();
    /** Whether the callback was shut down. */
    public boolean l;
    /** Flushes still pending. */
    public long k;
    public IllegalStateException error;

    /** Drops what the codec had queued. */
    public void a() {
        error = null;
    }

    /** Keeps the error to throw to the codec's user. */
    public void b(IllegalStateException e) {
        synchronized (a) {
            error = e;
        }
    }
}
