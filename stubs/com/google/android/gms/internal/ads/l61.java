// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a provider of the SDK's signals.
package com.google.android.gms.internal.ads;

public interface l61 {
    fn zza() throws l81;
}
