// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an ad web view that takes events with parameters.
package com.google.android.gms.internal.ads;

import java.util.Map;


public interface z50 {
    void k0(String event, Map info);
}
