// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): its client-side singletons (f holds the client utilities).
package com.google.android.gms.internal.ads;

public final class dl_2 {
    public static final dl_2 f = new dl_2();

    public final q40 a = new q40();
}
