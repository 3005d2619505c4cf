// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an owner of cached ad files.
package com.google.android.gms.internal.ads;


public class o8_2 {
}
