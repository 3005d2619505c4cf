// Stand-in for the video SDK's edit-player callback carrier (its engine is not in the tree): each event that the
// engine posts through EditPlayerFeedbackHandler is logged on the handler's Looper; with no engine, none is posted.
package com.lansosdk.box;

import android.graphics.Bitmap;

/**
 * Every dispatch and notify method only writes its event to LSOLog and ignores the feedback
 * argument. convert hands the flip to LSOSegmentPlayerFeedback. notifyPreviewPicture reads the
 * picture's size, so a null picture throws.
 */
public class LSOEditPlayerFeedback {
    private static void log(String event) {
        LSOLog.d("edit player event: " + event);
    }

    public static void dispatchInfo(LSOEditPlayerFeedback feedback, int what, int extra) {
        log("info " + what + " " + extra);
    }

    public static void dispatchStart(LSOEditPlayerFeedback feedback) {
        log("started");
    }

    public static void dispatchCompleted(LSOEditPlayerFeedback feedback) {
        log("play completed");
    }

    public static void dispatchRenderCompleted(LSOEditPlayerFeedback feedback) {
        log("render completed");
    }

    public static void dispatchSelectPathCompleted(LSOEditPlayerFeedback feedback) {
        log("path selected");
    }

    public static void dispatchMergeCompleted(LSOEditPlayerFeedback feedback) {
        log("merge completed");
    }

    public static void dispatchBackgroundCompleted(LSOEditPlayerFeedback feedback) {
        log("background completed");
    }

    public static void dispatchCombineCompleted(LSOEditPlayerFeedback feedback, boolean success) {
        log("combine completed: " + success);
    }

    public static void dispatchBackgroundProgress(LSOEditPlayerFeedback feedback) {
        log("background progress");
    }

    public static void dispatchSplitCompleted(LSOEditPlayerFeedback feedback) {
        log("split completed");
    }

    public static void dispatchSplitProgress(LSOEditPlayerFeedback feedback) {
        log("split progress");
    }

    public static void dispatchRemovePathCompleted(LSOEditPlayerFeedback feedback) {
        log("path removed");
    }

    public static void dispatchAnimationCompleted(LSOEditPlayerFeedback feedback) {
        log("animation completed");
    }

    public static void dispatchFilterCompleted(LSOEditPlayerFeedback feedback) {
        log("filter completed");
    }

    public static void dispatchEffectCompleted() {
        log("effect completed");
    }

    public static void dispatchScreenProgress(LSOEditPlayerFeedback feedback) {
        log("screen progress");
    }

    public static void dispatchAudioRemoveCompleted() {
        log("audio removed");
    }

    public static void dispatchFilterProgress() {
        log("filter progress");
    }

    public static void dispatchVolumeCompleted() {
        log("volume completed");
    }

    public static void dispatchVolumeProgress() {
        log("volume progress");
    }

    /** The picture turned upside down (GL rows run bottom to top). */
    public static Bitmap convert(Bitmap bitmap) {
        return LSOSegmentPlayerFeedback.convert(bitmap);
    }

    public void notifyRenderProgress() {
        log("render progress");
    }

    public void notifyError(int code) {
        LSOLog.e("edit player error: " + code);
    }

    public void notifyPreviewPicture(Bitmap picture) {
        log("preview picture " + picture.getWidth() + "x" + picture.getHeight());
    }
}
