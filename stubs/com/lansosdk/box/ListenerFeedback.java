// Stand-in for the video SDK's draw-pad callback carrier (its engine is not in the tree): each event that the
// engine posts through FeedbackHandler is logged on the handler's Looper; with no engine, none is posted.
package com.lansosdk.box;

import android.graphics.Bitmap;

public class ListenerFeedback {
    private static void log(String event) {
        LSOLog.d("draw pad event: " + event);
    }

    public static void notifyCompleted(ListenerFeedback feedback) {
        log("completed");
    }

    public static void notifyStarted(ListenerFeedback feedback) {
        log("started");
    }

    public static void notifyProgress(ListenerFeedback feedback, int progress) {
        log("progress " + progress);
    }

    public static void notifyFinished(ListenerFeedback feedback, int code) {
        log("finished " + code);
    }

    public void onMultiLayerDrawEnd() {
        log("layers drawn");
    }

    public void onDrawProgress(int progress) {
        log("draw progress " + progress);
    }

    public void onAnimationDrawEnd() {
        log("animation drawn");
    }

    public void onFrameBitmap(Bitmap frame) {
        log("frame " + frame.getWidth() + "x" + frame.getHeight());
    }
}
