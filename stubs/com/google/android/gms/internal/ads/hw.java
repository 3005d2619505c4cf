// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an action of the ad's JavaScript bridge, run with its arguments.
package com.google.android.gms.internal.ads;

public interface hw {
    void a(gw target, uv arguments);
}
