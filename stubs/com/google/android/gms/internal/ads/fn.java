// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the SDK's signals: none on a device with no ad service.
package com.google.android.gms.internal.ads;

import android.os.Bundle;

public class fn {
    public final Bundle a = new Bundle();
}
