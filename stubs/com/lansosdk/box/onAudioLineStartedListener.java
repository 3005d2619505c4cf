// Stand-in for the video SDK's audio-line start callback (not in the tree).
package com.lansosdk.box;

public interface onAudioLineStartedListener {
    void onStarted(AudioLine line);
}
