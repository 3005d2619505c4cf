package queue;

/** The render queues of the editor, one per processing stage. */
public final class ProcessQueue {
    private ProcessQueue() {
    }

    /** A processing stage: the id of the queue that its requests go to. */
    public interface ProcessStageListener {
        int getValue();
    }
}
