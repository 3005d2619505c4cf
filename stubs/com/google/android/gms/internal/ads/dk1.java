// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a task that makes an ad web view.
package com.google.android.gms.internal.ads;


public interface dk1 {
    bl1 zza_2() throws d80;
}
