// Stand-in for the video SDK's background-video layer of an AEx template: a MediaLayer over the template's BackgroundVideoProcessor (no renderer here: its frames are not drawn).
package com.lansosdk.box;

public class EditorPanel extends MediaLayer {
    public final BackgroundVideoProcessor processor;

    public EditorPanel(BackgroundVideoProcessor processor) {
        super(2);
        this.processor = processor;
        if (processor != null && processor.mediaInfo != null) {
            setupLayer(processor, processor.mediaInfo.getWidth(), processor.mediaInfo.getHeight(),
                    processor.mediaInfo.getDurationUs());
        }
    }

    /** Opens the background video. */
    public void startPreview() {
        if (processor != null && processor.extractor == null) {
            processor.start();
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        if (processor != null) {
            processor.release();
        }
    }
}
