// Stand-in for the video SDK's edit-player render thread (not in the tree): keeps the preview position, range and
// state that its helpers set; no frames are drawn.
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class LSOEditPlayerRender {

    /** Preview range in us; state 1 means a range is being previewed, 0 the whole timeline. */
    private final AtomicLong previewStartUs = new AtomicLong(0);
    private final AtomicLong previewEndUs = new AtomicLong(Long.MAX_VALUE);
    private final AtomicInteger previewState = new AtomicInteger(0);
    private final AtomicBoolean previewing = new AtomicBoolean(false);
    private final AtomicBoolean rendering = new AtomicBoolean(true);
    private final AtomicBoolean redrawNeeded = new AtomicBoolean(false);
    private volatile long currentTimeUs;

    public static AtomicLong getPreviewStartUs(LSOEditPlayerRender render) {
        return render.previewStartUs;
    }

    public static AtomicLong getPreviewEndUs(LSOEditPlayerRender render) {
        return render.previewEndUs;
    }

    public static AtomicInteger getPreviewState(LSOEditPlayerRender render) {
        return render.previewState;
    }

    public static void startPreview(LSOEditPlayerRender render) {
        render.previewing.set(true);
    }

    public static void stopRender(LSOEditPlayerRender render) {
        render.previewing.set(false);
        render.rendering.set(false);
    }

    /** The range (or the timeline) has played out: back to whole-timeline preview, paused at the range end. */
    public static void handleRenderCompleted(LSOEditPlayerRender render) {
        render.previewing.set(false);
        if (render.previewState.getAndSet(0) == 1) {
            render.currentTimeUs = render.previewEndUs.get();
            render.previewStartUs.set(0);
            render.previewEndUs.set(Long.MAX_VALUE);
        }
    }

    /** Frees the GL state that every render shares. */
    public static void releaseRenderResources() {
        LayerShader.release();
    }

    public void seekToTimeUs(long timeUs) {
        currentTimeUs = timeUs;
        redrawNeeded.set(true);
    }

    /** A new effect changes the current frame: draw it again. */
    public void notifyEffectAdded() {
        redrawNeeded.set(true);
    }
}
