/*
 * Runs background work on a ThreadPoolExecutor and keeps the Futures of submitted callables so
 * they can be cancelled together. Subclasses choose the core count and keep-alive through
 * overridable getters, which the constructor reads once. Callables go through submit and are
 * recorded in the running list under the instance lock, while plain Runnables go straight to the
 * executor and are not recorded. cancelAllTasks empties the queue and interrupts recorded tasks
 * that are still running.
 */
package com.seldetra.utils.thread_manager.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldetra.constants.Const;
import com.seldetra.utils.Log;
import com.seldetra.utils.thread_manager.Callback;
import com.seldetra.utils.thread_manager.ThreadPoolCallable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseThreadPoolManager {

    private final static Log LOG = new Log("threadLog");

    /**
     * This unbounded queue is shared with the executor, and cancelAllTasks clears it directly.
     * That removes waiting Runnables as well as waiting callables.
     */
    private final BlockingQueue<Runnable> mTaskQueue;

    private final ExecutorService mExecutorService;

    // running task list
    private List<Future> mRunningTaskList;

    BaseThreadPoolManager() {
        // blocking task queue
        mTaskQueue = new LinkedBlockingQueue<>();
        // running task list
        mRunningTaskList = new ArrayList<>();

        // The constructor calls these getters before any subclass constructor body runs, so
        // overrides must return constants rather than read subclass fields. For
        // DbThreadPoolManager this gives 4 core threads, at most 8, with idle extra threads kept
        // for 1 second.
        final int cores = getCoreNumbers();
        LOG.toLog("Available cores: " + cores);

        mExecutorService = new ThreadPoolExecutor(cores, cores * 2,
                getKeepAliveTime(), getKeepAliveTimeUnit(), mTaskQueue, new BackgroundThreadFactory());
    }

    private TimeUnit getKeepAliveTimeUnit(){
        return TimeUnit.SECONDS;
    }

    protected int getKeepAliveTime(){
        return 1;
    }

    protected int getCoreNumbers(){
        return Const.CORES_NUMBER;
    }

    public <DATA> void execute(@NonNull ThreadPoolCallable<DATA> callable) {
        execute(callable, null);
    }

    /**
     * The callback is attached before submit so the callable already has it when it runs. The
     * public overload passes null.
     */
    private <DATA> void execute(@NonNull ThreadPoolCallable<DATA> callable, @Nullable Callback<DATA> callback) {
        callable.setCallback(callback);
        Future future = mExecutorService.submit(callable);
        // add to running task list, under the lock cancelAllTasks iterates it with
        synchronized (this) {
            mRunningTaskList.add(future);
        }
    }

    /**
     * This Future is not recorded, so cancelAllTasks can drop the task while it is queued but
     * cannot interrupt it once it is running.
     */
    public void execute(@NonNull Runnable runnable) {
        mExecutorService.execute(runnable);
    }

    /**
     * cancel all task
     */
    public void cancelAllTasks() {
        synchronized (this) {
            this.mTaskQueue.clear();
            // cancel running task
            for (Future future : mRunningTaskList) {
                // Finished tasks are skipped. For a running task, cancel(true) interrupts its
                // worker thread.
                if (!future.isDone()) {
                    future.cancel(true);
                }
            }
            mRunningTaskList.clear();
        }
    }

    private static class BackgroundThreadFactory implements ThreadFactory {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r);
            // Numbers start at 1 and go up by one for each thread this factory creates.
            thread.setName("BackgroundThread " + mCount.incrementAndGet());
            // Exceptions thrown inside submitted callables are captured in their Future. This
            // handler only sees exceptions that escape Runnables passed to execute(Runnable).
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    LOG.toLog(thread.getName() + " encountered an error: " + ex.getMessage());
                }
            });
            return thread;
        }
    }
}
