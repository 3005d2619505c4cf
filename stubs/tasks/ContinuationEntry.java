// Stand-in for an internal class of Play services Tasks (not served under this name): a continuation and the task that gets its outcome.
package tasks;


public class ContinuationEntry implements SuccessListener {
    public final Continuation continuation;
    public final Deferred resultTask;

    public ContinuationEntry(Continuation continuation, Deferred resultTask) {
        this.continuation = continuation;
        this.resultTask = resultTask;
    }

    /** Work to run on a finished task, giving the next task. */
    public interface Continuation {
        Object then(Deferred task) throws Exception;
    }

    @Override
    public void onSuccess(Object result) {
        resultTask.setResult(result);
    }

    public void onFailure(Exception e) {
        resultTask.setException(e);
    }

    public void onCanceled() {
        resultTask.trySetCanceled();
    }
}
