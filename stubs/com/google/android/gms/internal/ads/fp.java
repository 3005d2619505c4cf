// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the owner of a cached ad string.
package com.google.android.gms.internal.ads;


public class fp {
}
