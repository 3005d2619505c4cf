// Stand-in for the ads SDK's internal signal tracker (not served here).
package com.google.android.gms.internal.ads;

/** Keeps how the last signal request ended: 2 answered, 3 answered with status 7. */
public final class jd1 {
    public static volatile int e;
}
