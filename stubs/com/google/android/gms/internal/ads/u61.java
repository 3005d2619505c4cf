// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a request for an ad loader.
package com.google.android.gms.internal.ads;

public class u61 {
}
