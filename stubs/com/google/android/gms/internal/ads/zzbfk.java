// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the ad settings (a parcel of flags): none set on a device with no ad service.
package com.google.android.gms.internal.ads;

import android.os.Bundle;

public class zzbfk {
    public final Bundle a = new Bundle();
}
