// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an ad request configuration.
package com.google.android.gms.internal.ads;


public class z71 {
}
