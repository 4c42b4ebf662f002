/*
 * Builds two executors: a worker pool that runs at most one thread, queues further tasks without
 * limit and lets the thread end after 60 idle seconds, and an executor that posts each task to the
 * main looper through a new Handler.
 */
package app.signal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorFactory {
    public static ThreadPoolExecutor createWorkerPool() {
        return new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), new PoolThreadFactory());
    }

    public static Executor mainThreadExecutor() {
        return runnable -> new Handler(Looper.getMainLooper()).post(runnable);
    }
}
