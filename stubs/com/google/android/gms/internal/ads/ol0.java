// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the listeners of an ad overlay, each handed an event.
package com.google.android.gms.internal.ads;

import java.util.ArrayList;
import java.util.List;

public class ol0 {
    public final List<Object> listeners = new ArrayList<>();

    /** Hands every listener to {@code action}. */
    public void K0(wi0 action) {
        for (Object listener : new ArrayList<>(listeners)) {
            action.f_5(listener);
        }
    }
}
