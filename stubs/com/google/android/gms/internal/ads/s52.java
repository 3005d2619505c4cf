// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): an output of text cues (TextOutput).
package com.google.android.gms.internal.ads;

public interface s52 {
}
