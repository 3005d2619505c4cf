// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.formats.zza (not served here): the layout that wraps a native ad's ad choices view.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.RelativeLayout;


public class zza extends RelativeLayout {
    public zza(Context context) {
        super(context);
    }
}
