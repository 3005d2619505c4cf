package editor2;

import android.content.DialogInterface;

import com.fenvaro.videoeditor.ui.editor.VideoEditActivity;

import gl.e_2;

import hi.i_2;

import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;

import vk.d1_2;

/**
 * Handles dialog cancel for one of two activities; kind picks which, and the matching constructor
 * sets it so the cast in onCancel holds.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public DialogCancelListener(VideoEditActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public DialogCancelListener(FeedbackActivity activity) {
        this.kind = 1;
        this.target = activity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface di) {
        // Kind 0 is only set by the VideoEditActivity constructor, and every other value goes to
        // the FeedbackActivity branch.
        switch (this.kind) {
            case 0:
                VideoEditActivity activity = (VideoEditActivity) this.target;
                int flag = VideoEditActivity.initialFlag;
                i_2.e(activity, "this$0");
                // With no layers there is nothing to keep editing, so cancelling closes the
                // screen.
                if (activity.layers.isEmpty()) {
                    activity.finish();
                    return;
                }
                d1_2 loadJob = activity.loadJob;
                // Only a job that exists and is not already cancelled is acted on.
                if (loadJob != null && !loadJob.isCancelled()) {
                    d1_2 loadJob2 = activity.loadJob;
                    if (loadJob2 != null) {
                        loadJob2.d(null);
                        return;
                    }
                    return;
                }
                return;
            default:
                e_2 syncState = ((FeedbackActivity) this.target).y.d;
                // The flag is set while holding the syncState monitor, matching other code that
                // locks the same object.
                synchronized (syncState) {
                    syncState.c.set(true);
                }
                return;
        }
    }
}
