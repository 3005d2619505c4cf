// Stand-in for an internal class of Play services Tasks (not served under this name): a task that a continuation completes; listeners run on their executors once it is done.
package tasks;

import com.google.android.gms.tasks.RuntimeExecutionException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;


public class Deferred {
    private final Object lock = new Object();
    private boolean complete;
    private boolean canceled;
    private Object result;
    private Exception exception;
    private final List<Object[]> listeners = new ArrayList<>();

    public Object getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            // A canceled task returns its null result here in this stub, unlike Play services
            // Tasks, where getResult throws a CancellationException once the task is canceled.
            return result;
        }
    }

    public void setResult(Object value) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
        }
        flush();
    }

    public void setException(Exception e) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            exception = e;
        }
        flush();
    }

    public boolean trySetCanceled() {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            canceled = true;
        }
        flush();
        return true;
    }

    public void addSuccessListener(Executor executor, SuccessListener listener) {
        add(executor, listener, 0);
    }

    public void addFailureListener(Executor executor, ContinuationEntry listener) {
        add(executor, listener, 1);
    }

    public void addCancelListener(Executor executor, ContinuationEntry listener) {
        add(executor, listener, 2);
    }

    private void add(Executor executor, Object listener, int kind) {
        synchronized (lock) {
            listeners.add(new Object[]{executor, listener, kind});
        }
        flush();
    }

    /** Calls, once the task is done, each listener whose outcome matches. */
    private void flush() {
        List<Object[]> ready;
        synchronized (lock) {
            if (!complete) {
                return;
            }
            ready = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Object[] entry : ready) {
            Executor executor = (Executor) entry[0];
            Object listener = entry[1];
            int kind = (Integer) entry[2];
            if (kind == 0 && !canceled && exception == null) {
                executor.execute(() -> ((SuccessListener) listener).onSuccess(result));
            } else if (kind == 1 && exception != null) {
                executor.execute(() -> ((ContinuationEntry) listener).onFailure(exception));
            } else if (kind == 2 && canceled) {
                executor.execute(((ContinuationEntry) listener)::onCanceled);
            }
        }
    }
}
