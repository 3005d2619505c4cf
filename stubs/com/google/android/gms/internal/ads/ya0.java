// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an owner of work to run on the SDK's executor.
package com.google.android.gms.internal.ads;


public class ya0 {
}
