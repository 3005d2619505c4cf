// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): feeds preloaded ad requests into their queue.
package preload;

import com.google.android.gms.internal.ads.r81;


public class PreloadFeeder {
    public final r81 queue = new r81();
}
