// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a video codec owner of the SDK's player.
package com.google.android.gms.internal.ads;


public class c32 {
}
