// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): a listener of video rendering (VideoRendererEventListener).
package com.google.android.gms.internal.ads;

public interface i82 {
}
