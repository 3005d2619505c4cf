// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a remote listener of ad load results.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;


public interface mx {
    void v(Object result) throws RemoteException;
}
