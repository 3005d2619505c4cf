// Stand-in for the video SDK's job that makes the AEx segment player's added music: the chosen range's audio remuxed out, played by an AexAudioPlayer.
package com.lansosdk.box;

public class AudioConvertTask implements Runnable {
    private final LSOAexSegmentPlayerRender render;
    private final VideoMediaInfo music;
    private final float volume;

    public AudioConvertTask(LSOAexSegmentPlayerRender render, VideoMediaInfo music, float volume) {
        this.render = render;
        this.music = music;
        this.volume = volume;
    }

    @Override
    public void run() {
        long startUs = LSOAexSegmentPlayerRender.getAudioStartUs(render);
        long endUs = LSOAexSegmentPlayerRender.getAudioEndUs(render);
        String path = new AudioExtractor().extractAudio(music.filePath, startUs / 1000000f, endUs / 1000000f);
        VideoMediaInfo cut = path == null ? null : new VideoMediaInfo(path);
        boolean ok = cut != null && cut.prepare() && cut.hasAudio();
        if (ok) {
            AexAudioPlayer player = new AexAudioPlayer(cut, volume, 0, endUs - startUs);
            LSOAexSegmentPlayerRender.setAudioPlayer(render, player);
            player.startFrom(LSOAexSegmentPlayerRender.getPlayTimeUs(render));
        }
        LSOAexSegmentPlayerRender.clearAudioThread(render);
        render.postAddPathResult(ok);
    }
}
