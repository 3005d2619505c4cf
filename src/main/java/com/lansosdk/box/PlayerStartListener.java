/*
 * Starts the player's play thread once the AudioLine reports it has started, clearing any pause
 * first.
 */
package com.lansosdk.box;

final class PlayerStartListener implements onAudioLineStartedListener {
    private AudioPlayer player;

    public PlayerStartListener(AudioPlayer player) {
        this.player = player;
    }


    @Override
    public final void onStarted(AudioLine line) {
        AudioPlayer.clearPaused(player); //取消暂停状态
        AudioPlayer.getPlayThread(player).start();
    }
}
