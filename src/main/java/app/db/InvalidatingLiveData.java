/*
 * Exposes the result of a database query as LiveData and keeps it current as the database changes.
 * When it becomes active, refreshRunnable runs on Room's query or transaction executor. It first
 * registers a table observer with the invalidation tracker, then computes values under a try-lock
 * for as long as work is pending and posts the last one. A table change reaches onInvalidated,
 * which moves to the main thread. There invalidationRunnable marks work as pending and, when
 * observers are active, schedules another refresh. Three atomic flags coordinate these threads:
 * computePending marks the value stale, computing lets one thread compute at a time, and
 * invalidated makes the observer registration happen once.
 */
package app.db;

import android.annotation.SuppressLint;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.room.InvalidationLiveDataContainer;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData whose value is computed by a {@link Callable} while it is active and
 * recomputed whenever one of the observed tables changes.
 */
public class InvalidatingLiveData<T> extends LiveData<T> {

    /**
     * Worker-thread task that computes and posts values.
     */
    public final Runnable refreshRunnable;

    /**
     * Table observer; the tracker reaches it through a WeakObserver.
     */
    public final InvalidationTracker.Observer observer;

    public final Callable<T> computer;

    public final InvalidationLiveDataContainer observers;

    /**
     * Starts true, so the first activation computes a value even before any table has changed.
     */
    public final AtomicBoolean computePending = new AtomicBoolean(true);

    public final RoomDatabase database;

    /**
     * Try-lock: only the thread that flips it from false to true may call the computer.
     */
    public final AtomicBoolean computing = new AtomicBoolean(false);

    /**
     * Set to true by the first refresh run so the observer is added to the tracker only once.
     */
    public final AtomicBoolean invalidated;

    public final Runnable invalidationRunnable;

    /**
     * Chooses the transaction executor instead of the query executor for refreshes.
     */
    public final boolean useTransactionExecutor;

    @SuppressLint("RestrictedApi")
    public InvalidatingLiveData(@NonNull RoomDatabase database,
                                @NonNull InvalidationLiveDataContainer observers,
                                boolean useTransactionExecutor,
                                @NonNull Callable<T> computer, @NonNull String[] tableNames) {
        this.invalidated = new AtomicBoolean(false);
        refreshRunnable = new Runnable() {
            @WorkerThread
            @Override
            public void run() {
                boolean computed;

                // Registration happens on the worker thread during the first refresh, not in the
                // constructor.
                if (invalidated.compareAndSet(false, true)) {
                    InvalidationTracker tracker = InvalidatingLiveData.this.database.getInvalidationTracker();
                    InvalidationTracker.Observer registered = InvalidatingLiveData.this.observer;
                    Objects.requireNonNull(tracker);
                    tracker.addObserver(new InvalidationTracker.WeakObserver(tracker, registered));
                }

                do {
                    computed = false;
                    if (computing.compareAndSet(false, true)) {
                        // 确保只有一个线程正在计算
                        T value = null;

                        try {
                            // This loop drains pending work. If an invalidation sets the flag
                            // again while call() runs, the loop repeats, so the posted value comes
                            // from the last computation. A failing call() is rethrown as a
                            // RuntimeException, and the finally block still frees the lock.
                            while (computePending.compareAndSet(true, false)) {
                                try {
                                    value = computer.call();
                                    computed = true;
                                } catch (Exception e) {
                                    throw new RuntimeException("Exception while computing database"
                                            + " live data.", e);
                                }
                            }

                            // Nothing is posted if the flag was already false; postValue may be
                            // called from this worker thread.
                            if (computed) {
                                postValue(value);
                            }
                        } finally {
                            // 释放计算锁，然后检查计算是否被通知。否则，一些人可能会被遗弃
                            computing.set(false);
                        }
                    }
                } while (computed && computePending.get());
            }
        };

        invalidationRunnable = new Runnable() {
            @MainThread
            @Override
            public void run() {
                final boolean isActive = hasActiveObservers();
                // The compareAndSet runs even when inactive, so the stale mark persists and the
                // refresh from a later onActive will compute. If the flag was already true, a
                // refresh is already owed, so no second one is scheduled.
                if (computePending.compareAndSet(false, true) && isActive) {
                    (useTransactionExecutor ? database.getTransactionExecutor() : database.getQueryExecutor()).execute(refreshRunnable);
                }
            }
        };
        this.database = database;
        this.useTransactionExecutor = useTransactionExecutor;
        this.computer = computer;
        this.observers = observers;
        observer = new InvalidationTracker.Observer(tableNames) {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
                ArchTaskExecutor executor = ArchTaskExecutor.getInstance();
                Runnable runnable = invalidationRunnable;
                // onInvalidated may arrive on a background thread; hasActiveObservers is checked
                // on the main thread.
                if (executor.isMainThread()) {
                    runnable.run();
                } else {
                    executor.postToMainThread(runnable);
                }
            }
        };
    }

    @CallSuper
    @Override
    protected void onActive() {
        // A refresh is always scheduled, but it computes only if computePending is true.
        // Reactivating with no table change therefore keeps the last value without running the
        // query.
        observers.onActive(this);
        (useTransactionExecutor ? database.getTransactionExecutor() : database.getQueryExecutor()).execute(refreshRunnable);
    }

    @CallSuper
    @Override
    protected void onInactive() {
        // Only the container is told; the tracker observer stays registered.
        observers.onInactive(this);
    }
}
