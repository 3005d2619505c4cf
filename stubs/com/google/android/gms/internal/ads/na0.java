// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a request for a cached ad value.
package com.google.android.gms.internal.ads;


public class na0 {
}
