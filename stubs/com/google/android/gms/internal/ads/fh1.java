// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an SDK event.
package com.google.android.gms.internal.ads;


public class fh1 {
}
