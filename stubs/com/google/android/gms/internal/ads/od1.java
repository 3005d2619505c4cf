// Stand-in for the ads SDK's internal signal-service request (not served here): a device with no ad service answers at once with the default response.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public final class od1 {
    /** Status of the default response, sent when no service could be reached. */
    public static final int STATUS_NO_SERVICE = 1;

    /** Responses arrive here; the caller polls it. */
    public final LinkedBlockingQueue<zzfoa> d = new LinkedBlockingQueue<>();
    /** When the request started, in milliseconds. */
    public final long g;

    public final int requestType;
    public final int requestCode;
    public final String firstValue;
    public final String secondValue;
    public final jd1 tracker;

    public od1(Context context, int requestType, int requestCode, String firstValue, String secondValue, jd1 tracker) {
        this.g = System.currentTimeMillis();
        this.requestType = requestType;
        this.requestCode = requestCode;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.tracker = tracker;
        // The service can't be bound on this device: the connection fails at once and the
        // default response is queued, as on a device without the service.
        c(4011, g, null);
        d.offer(a());
    }

    /** The default response, used whenever no answer comes from the service. */
    public static zzfoa a() {
        return new zzfoa(STATUS_NO_SERVICE, null);
    }

    /** Records one event of this request with the time since {@code startMillis}. */
    public void c(int eventCode, long startMillis, Exception error) {
        long elapsed = System.currentTimeMillis() - startMillis;
        Log.d("AdsSignal", "event " + eventCode + " after " + elapsed + " ms" + (error != null ? ": " + error : ""));
    }
}
