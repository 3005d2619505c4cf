// Stand-in for Google Mobile Ads' mediation CustomEventAdapter (the ads SDK is not served here): the type only, no mediation runs.
package com.google.android.gms.ads.mediation.customevent;

public final class CustomEventAdapter {
}
