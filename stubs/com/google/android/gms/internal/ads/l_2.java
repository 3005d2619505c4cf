// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a video output of the SDK's player.
package com.google.android.gms.internal.ads;


public class l_2 {
}
