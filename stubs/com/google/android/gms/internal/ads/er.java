// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a native ad image.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;
import com.google.android.gms.dynamic.IObjectWrapper;


public interface er {
    IObjectWrapper f() throws RemoteException;
}
