// Stand-in for an internal class of Play services Tasks (not served under this name): the executors listeners run on.
package tasks;

import java.util.concurrent.Executor;


public final class ListenerExecutors {
    /** Runs each listener at once on the thread that completes the task. */
    public static final Executor defaultExecutor = Runnable::run;

    private ListenerExecutors() {
    }
}
