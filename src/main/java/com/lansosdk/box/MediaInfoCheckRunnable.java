/*
 * Prepares the audio for an AE composition. The audio path starts as the source path. If the
 * source's media info parses and its audio codec is not AAC, or the audio speed is not 1,
 * MediaMerger converts the audio at that speed. The converted file becomes the audio path and is
 * added to tempPaths. onAudioPrepared runs in every case.
 */
package com.lansosdk.box;

final class MediaInfoCheckRunnable
        implements Runnable {
    private AECompositionRunnable runnable;

    public MediaInfoCheckRunnable(AECompositionRunnable runnable) {
        this.runnable = runnable;
    }

    public final void run() {
        AECompositionRunnable.setAudioPath(runnable, AECompositionRunnable.getSourcePath(runnable));

        BoxMediaInfo info = new VideoMediaInfo(AECompositionRunnable.getSourcePath(runnable));
        if (info.prepare() && (!"aac".equals(info.aCodecName) || AECompositionRunnable.getAudioSpeed(runnable) != 1.0F)) {
            AECompositionRunnable.setMediaMerger(runnable, new MediaMerger());
            AECompositionRunnable.setAudioPath(runnable, AECompositionRunnable.getMediaMerger(runnable).convertAudio(AECompositionRunnable.getSourcePath(runnable), AECompositionRunnable.getAudioSpeed(runnable)));
            runnable.tempPaths.add(AECompositionRunnable.getAudioPath(runnable));
        }

        AECompositionRunnable.onAudioPrepared(runnable);
    }
}
