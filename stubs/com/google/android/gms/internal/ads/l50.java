// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a listener of ad video player events.
package com.google.android.gms.internal.ads;


public interface l50 {
}
