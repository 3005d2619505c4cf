// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): an audio processor (AudioProcessor).
package com.google.android.gms.internal.ads;

public interface a12 {
}
