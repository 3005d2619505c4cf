// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a native ad view.
package com.google.android.gms.internal.ads;

import android.view.View;
import android.widget.FrameLayout;
import com.google.android.gms.dynamic.IObjectWrapper;


public interface un0 {
    /** The view registered under the asset name, or null. */
    View O3(String name);

    View a();

    FrameLayout e();

    IObjectWrapper h();

    String m();

    void q0(String name, View view, boolean clickable);
}
