// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the version info of the ads SDK.
package com.google.android.gms.internal.ads;


public class zzcjf {
}
