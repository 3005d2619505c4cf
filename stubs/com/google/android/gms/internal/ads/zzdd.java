// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): the metadata read from a stream: its entries (Metadata).
package com.google.android.gms.internal.ads;

import java.util.List;

public class zzdd {
    public final Object[] a;

    public zzdd(List<?> entries) {
        this.a = entries.toArray();
    }
}
