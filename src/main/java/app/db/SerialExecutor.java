/*
 * Runs submitted tasks one after another, in submission order, on the wrapped executor; active
 * holds the task now running, or null when the queue is idle.
 */
package app.db;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * 执行者
 */
public class SerialExecutor implements Executor {
    // active
    public Runnable active;
    // tasks
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    // executor
    public final Executor executor;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    public synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            executor.execute(active);
        }
    }

    @Override
    public synchronized void execute(final Runnable command) {
        tasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } finally {
                    // In finally, so a task that throws still starts the next one.
                    scheduleNext();
                }
            }
        });
        // Only an idle executor starts work here; otherwise the running task's finally picks the
        // new task up.
        if (active == null) {
            scheduleNext();
        }
    }
}
