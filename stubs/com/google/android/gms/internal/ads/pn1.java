// Stand-in for Tink's FIPS switch as the ads SDK carries it (not served under this name).
package com.google.android.gms.internal.ads;

import java.util.logging.Logger;

public final class pn1 {
    public static final Logger a = Logger.getLogger(pn1.class.getName());

    private pn1() {
    }

    /** Whether only FIPS-validated primitives may be used: as in Tink, only a FIPS build says so. */
    public static boolean a() {
        return com.google.crypto.tink.config.TinkFips.useOnlyFips();
    }
}
