// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the settings of an ad web view.
package com.google.android.gms.internal.ads;


public class u6_2 {
}
