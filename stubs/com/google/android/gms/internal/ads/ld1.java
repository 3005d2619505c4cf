// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an ad load task for a request and its configuration.
package com.google.android.gms.internal.ads;


public class ld1 {
    public final f81 request;
    public final z71 config;
    public final Object extras;

    public ld1(f81 request, z71 config, Object extras) {
        this.request = request;
        this.config = config;
        this.extras = extras;
    }
}
