// Stand-in for the video SDK's video layer of the camera engine (its renderer is not in the tree): plays the file
// with android.media.MediaPlayer, looping, into an external texture; each new frame is latched and the render
// thread told.
package com.lansosdk.box;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.io.IOException;

public class VideoBackGroundLayer extends Layer {
    private final BoxMediaInfo mediaInfo;
    private final LayerUpdateListener listener;
    private float volume;
    private MediaPlayer player;
    private SurfaceTexture surfaceTexture;
    private volatile boolean started;
    private volatile boolean prepared;
    private volatile boolean frameReady;

    public VideoBackGroundLayer(BoxMediaInfo mediaInfo, LayerUpdateListener listener, float volume) {
        this(mediaInfo, listener, volume, 7);
    }

    VideoBackGroundLayer(BoxMediaInfo mediaInfo, LayerUpdateListener listener, float volume, int type) {
        super(type);
        this.mediaInfo = mediaInfo;
        this.listener = listener;
        this.volume = Math.max(volume, 0f);
        setSource(mediaInfo.filePath, mediaInfo.getWidth(), mediaInfo.getHeight(), mediaInfo.getDurationUs());
    }

    /** On the render thread: makes the texture and starts the player (prepared asynchronously). */
    @Override
    public int start() {
        super.start();
        if (started) return 0;
        started = true;
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        textureId = texture[0];
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(st -> {
            frameReady = true;
            if (listener != null) listener.onLayerUpdated(this, player != null ? player.getCurrentPosition() * 1000L : 0L);
        });
        player = new MediaPlayer();
        try {
            player.setDataSource(mediaInfo.filePath);
            player.setSurface(new Surface(surfaceTexture));
            player.setLooping(true);
            player.setVolume(volume, volume);
            player.setOnPreparedListener(mp -> {
                prepared = true;
                PlayerReadyState.ready.set(true);
                mp.start();
            });
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LSOLog.e("video layer open error: " + mediaInfo.filePath, e);
        }
        return 0;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    public void setAudioVolume(float volume) {
        this.volume = Math.max(volume, 0f);
        if (player != null) player.setVolume(this.volume, this.volume);
    }

    @Override
    public void drawFBO() {
        if (frameReady && surfaceTexture != null) {
            surfaceTexture.updateTexImage();
            frameReady = false;
        }
        super.drawFBO();
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        prepared = false;
        super.release();
    }
}
