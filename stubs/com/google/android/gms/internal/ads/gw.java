// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the target of an ad's JavaScript action.
package com.google.android.gms.internal.ads;

public class gw {
}
