// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the public parameters derived from a signing key.
package com.google.android.gms.internal.ads;

import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;


public class qe0 {
    public final ECParameterSpec a;

    public qe0(ECPrivateKey key) {
        this.a = key.getParams();
    }
}
