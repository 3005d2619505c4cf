// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the presenter of a native ad; with no ad it has no assets to place.
package com.google.android.gms.internal.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import java.util.concurrent.Executor;


public class kn0 {
    public final Flags c = new Flags();
    public final Assets d = new Assets();
    public zzbnw i;
    public Executor h = Runnable::run;
    public final Images j = new Images();

    /** Places the ad choices icon at {@code position} (0 top left, 1 top right, 2 bottom right, 3 bottom left). */
    public static void b(RelativeLayout.LayoutParams params, int position) {
        switch (position) {
            case 0:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 2:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 3:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            default:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
    }

    /** Whether the ad's media can go into {@code group}: only when it has a media web view. */
    public boolean c(ViewGroup group, boolean allowWebView) {
        synchronized (d) {
            return allowWebView && d.j != null;
        }
    }

    /** What the ad's format allows. */
    public static final class Flags {
        public boolean d() {
            return false;
        }

        public boolean c() {
            return false;
        }
    }

    /** The ad's assets; all absent without an ad. */
    public static final class Assets {
        public View d;
        public y70 j;
        public Object badge;
        public y70 media;

        public Object m() {
            return badge;
        }

        public y70 p() {
            return media;
        }
    }

    /** The ad's images. */
    public static final class Images {
        public er main;

        public er a() {
            return main;
        }
    }
}
