// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the SDK's flags, at their defaults.
package com.google.android.gms.internal.ads;


public final class uo {
    public static final po<Boolean> q6 = new po<>("gads:native_media_view_web_view", false);
    public static final po<Boolean> Y3 = new po<>("gads:native_image_scale_type", false);
    public static final po<String> f2 = new po<>("gads:ad_choices_content_description", "Ad choices");

    private uo() {
    }
}
