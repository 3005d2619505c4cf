// Stand-in for ExoPlayer's extension-mediasession MediaSessionConnector (not served here): routes the session's transport controls to the player.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;

/**
 * Forwards the session's play, pause, seek and stop to the bound player, and writes the playback
 * state only once, in setPlayer; the library's connector listens to the player and keeps that
 * state updated, which this stub does not.
 */
public final class MediaSessionConnector {
    public final MediaSessionCompat mediaSession;
    @Nullable private Player player;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    /** Binds the session to the player (null detaches it). */
    public void setPlayer(@Nullable Player player) {
        this.player = player;
        if (player == null) {
            mediaSession.setCallback(null);
            return;
        }
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override public void onPlay() { if (MediaSessionConnector.this.player != null) MediaSessionConnector.this.player.setPlayWhenReady(true); }
            @Override public void onPause() { if (MediaSessionConnector.this.player != null) MediaSessionConnector.this.player.setPlayWhenReady(false); }
            @Override public void onSeekTo(long pos) { if (MediaSessionConnector.this.player != null) MediaSessionConnector.this.player.seekTo(pos); }
            @Override public void onStop() { if (MediaSessionConnector.this.player != null) MediaSessionConnector.this.player.stop(); }
        });
        int state = player.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_STOP)
                .setState(state, player.getCurrentPosition(), player.getPlaybackParameters().speed)
                .build());
    }
}
