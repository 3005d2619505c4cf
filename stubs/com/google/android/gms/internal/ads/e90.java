// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a component of the SDK built from its modules.
package com.google.android.gms.internal.ads;


public interface e90 {
}
