// Stand-in for the video SDK's job that makes the AEx player's added music: the chosen range's audio remuxed out, played by an AexAudioPlayer.
package com.lansosdk.box;

public class AexAudioConvertRunnable implements Runnable {
    private final LSOAexPlayerRender render;
    private final VideoMediaInfo music;
    private final float volume;

    public AexAudioConvertRunnable(LSOAexPlayerRender render, VideoMediaInfo music, float volume) {
        this.render = render;
        this.music = music;
        this.volume = volume;
    }

    @Override
    public void run() {
        long startUs = LSOAexPlayerRender.getAudioStartUs(render);
        long endUs = LSOAexPlayerRender.getAudioEndUs(render);
        String path = new AudioExtractor().extractAudio(music.filePath, startUs / 1000000f, endUs / 1000000f);
        VideoMediaInfo cut = path == null ? null : new VideoMediaInfo(path);
        boolean ok = cut != null && cut.prepare() && cut.hasAudio();
        if (ok) {
            AexAudioPlayer player = new AexAudioPlayer(cut, volume, 0, endUs - startUs);
            LSOAexPlayerRender.setAddAudio(render, player);
            player.startFrom(LSOAexPlayerRender.getRenderTimeUs(render));
        }
        LSOAexPlayerRender.clearRenderThread(render);
        render.postAddPathResult(ok);
    }
}
