// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the app and SDK versions that ad signals carry.
package com.google.android.gms.internal.ads;


public class kd1 {
    private final String version;
    private final int gmsVersion;
    private final String appId;

    public kd1(String version, int gmsVersion, String appId) {
        this.version = version;
        this.gmsVersion = gmsVersion;
        this.appId = appId;
    }

    public String a() {
        return version;
    }

    public int b() {
        return gmsVersion;
    }

    public String c() {
        return appId;
    }
}
