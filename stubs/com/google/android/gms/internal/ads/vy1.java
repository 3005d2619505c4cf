// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the SDK's media player; with no ad media nothing plays.
package com.google.android.gms.internal.ads;

import java.util.ArrayList;
import java.util.List;


public class vy1 {
    public int r;
    public int s;
    public boolean t;
    public int u;
    public qz1 x;
    public int y;
    public long z;
    public final List<Holder> k = new ArrayList<>();

    /** A media source and its current timeline. */
    public static final class Holder {
        public y00 b;
    }

    /** Works out the playback position in {@code timeline} after a discontinuity. */
    public long r(y00 timeline, k42 periodId, long positionUs) {
        this.z = positionUs / 1000;
        return positionUs;
    }

    /** Takes the new playback info. */
    public void u(qz1 info, int changeReason, int suppressionReason, boolean seekProcessed,
            boolean positionDiscontinuity, int discontinuityReason, long discontinuityPositionUs, int mediaItemTransitionReason) {
        this.x = info;
    }
}
