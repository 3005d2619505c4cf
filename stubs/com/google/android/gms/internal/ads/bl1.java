// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a future value of the SDK.
package com.google.android.gms.internal.ads;

import java.util.concurrent.Future;


public interface bl1 extends Future<Object> {
}
