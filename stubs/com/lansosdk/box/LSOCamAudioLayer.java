// Stand-in for the video SDK's camera background-audio layer (not in the tree): plays an audio file with
// MediaPlayer while recording.
package com.lansosdk.box;

import android.media.MediaPlayer;

import java.io.IOException;

public class LSOCamAudioLayer {
    private MediaPlayer player;

    public LSOCamAudioLayer(String path) throws IOException {
        player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
