// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the ad choices view.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.widget.RelativeLayout;


public class zzbns extends RelativeLayout {
    public final uq info;

    public zzbns(Context context, uq info, RelativeLayout.LayoutParams params) {
        super(context);
        this.info = info;
        setLayoutParams(params);
    }
}
