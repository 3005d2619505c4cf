// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the manager of a native ad's view; with no ad there is nothing to show.
package com.google.android.gms.internal.ads;


public class tm0 {
    /** The view that the ad would be shown in. */
    public un0 view;

    public void i(un0 adView) {
        this.view = adView;
    }
}
