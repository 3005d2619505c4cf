// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a module of the SDK's components.
package com.google.android.gms.internal.ads;


public class f90 {
}
