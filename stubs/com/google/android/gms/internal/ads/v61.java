// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a marker of the SDK's loader factories.
package com.google.android.gms.internal.ads;

public interface v61 {
}
