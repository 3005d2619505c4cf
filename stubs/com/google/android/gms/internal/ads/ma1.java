// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a named ad event's source.
package com.google.android.gms.internal.ads;

public class ma1 {
}
