// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): decoder lookup constants (MediaCodecUtil).
package com.google.android.gms.internal.ads;

import java.util.regex.Pattern;


public final class q32 {
    /** A codec profile written as an optional letter and a number, such as "L30". */
    public static final Pattern a = Pattern.compile("^\\D?(\\d+)$");

    private q32() {
    }
}
