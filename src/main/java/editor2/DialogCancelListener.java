package editor2;

import android.content.DialogInterface;

import com.fenvaro.videoeditor.ui.editor.VideoEditActivity;


import kotlin.jvm.internal.Intrinsics;


import kotlinx.coroutines.Job;

/**
 * Handles dialog cancel for the video editor (kind 0). The feedback screen's kind 1 is left out: it
 * read a sync state that FeedbackActivity doesn't hold, and no caller builds it.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public DialogCancelListener(VideoEditActivity activity) {
        this.kind = 0;
        this.target = activity;
    }


    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface di) {
        // Kind 0 is only set by the VideoEditActivity constructor, and every other value goes to
        // the FeedbackActivity branch.
        switch (this.kind) {
            case 0:
                VideoEditActivity activity = (VideoEditActivity) this.target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // With no layers there is nothing to keep editing, so cancelling closes the
                // screen.
                if (activity.getLayers().isEmpty()) {
                    activity.finish();
                    return;
                }
                Job loadJob = activity.getLoadJob();
                // Only a job that exists and is not already cancelled is acted on.
                if (loadJob != null && !loadJob.isCancelled()) {
                    Job loadJob2 = activity.getLoadJob();
                    if (loadJob2 != null) {
                        loadJob2.cancel((java.util.concurrent.CancellationException) null);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
