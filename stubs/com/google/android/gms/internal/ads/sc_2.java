// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a listener of media loads.
package com.google.android.gms.internal.ads;


public interface sc_2 {
}
