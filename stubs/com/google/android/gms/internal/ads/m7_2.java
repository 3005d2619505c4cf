// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a device signal source.
package com.google.android.gms.internal.ads;


public class m7_2 {
}
