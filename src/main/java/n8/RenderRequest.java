package n8;

import com.fenvaro.photos.imageprocs.ProcessType;

import editing.ProcessCallbackHolder;
import i8.ProcessGroup;

/**
 * One unit of work for the ProcessingService. A request inside a ProcessGroup reports to that group
 * when it is finished; editableLayer (from ProcessCallbackHolder) is told where a save was written.
 */
public abstract class RenderRequest extends ProcessCallbackHolder {

    public ProcessType type;
    public Result result;
    public SaveListener listener;
    public ProcessGroup<?> parent;
    public int progress;

    protected RenderRequest(ProcessType type) {
        this.type = type;
    }

    public void setProgressListener(SaveListener listener) {
        this.listener = listener;
    }

    public void setProgress(int value) {
        progress = value;
        SaveListener l = listener;
        if (l != null) {
            l.onProgress(this, value);
        }
    }

    /** Marks the work as done: 100 to the listener, and one more finished child for the group. */
    public void finish() {
        setProgress(100);
        ProcessGroup<?> group = parent;
        if (group != null) {
            group.onChildFinished(this);
        }
    }

    /** What has come of a request so far: for a group, how many of its requests are finished. */
    public static class Result {
        public final RenderRequest request;
        public int finished;

        public Result(RenderRequest request) {
            this.request = request;
        }
    }
}
