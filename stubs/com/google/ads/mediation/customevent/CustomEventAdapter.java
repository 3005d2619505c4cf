// Stand-in for the legacy Google Ads mediation CustomEventAdapter (the ads SDK is not served here): the type only, no mediation runs.
package com.google.ads.mediation.customevent;

public final class CustomEventAdapter {
}
