// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a signing request.
package com.google.android.gms.internal.ads;


public class xb_2 {
}
