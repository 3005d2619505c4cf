// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an ad's overlay: its listeners and its two timers.
package com.google.android.gms.internal.ads;

public class el0 {
    private final ol0 listeners = new ol0();
    private final pl0 shownTimer = new pl0();
    private final pl0 closedTimer = new pl0();

    public ol0 a() {
        return listeners;
    }

    public pl0 b() {
        return shownTimer;
    }

    public pl0 e() {
        return closedTimer;
    }
}
