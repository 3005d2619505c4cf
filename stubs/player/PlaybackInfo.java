// Stand-in for ExoPlayer's PlaybackInfo (package-private there): the track groups of the playing media.
package player;

import com.google.android.exoplayer2.source.TrackGroupArray;

public final class PlaybackInfo {
    public final TrackGroupArray trackGroups;

    public PlaybackInfo(TrackGroupArray trackGroups) {
        this.trackGroups = trackGroups;
    }
}
