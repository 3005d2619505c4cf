// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a target of the SDK's loaders.
package com.google.android.gms.internal.ads;

public class w61 {
}
