// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an action handed one value (Consumer).
package com.google.android.gms.internal.ads;

public interface wi0 {
    void f_5(Object value);
}
