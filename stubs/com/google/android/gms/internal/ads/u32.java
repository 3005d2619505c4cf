// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): an output of metadata (MetadataOutput).
package com.google.android.gms.internal.ads;

public interface u32 {
}
