// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): a listener of audio rendering (AudioRendererEventListener).
package com.google.android.gms.internal.ads;

public interface f12 {
}
