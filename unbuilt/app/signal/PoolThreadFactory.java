/*
 * Creates pool threads named pool-N-thread-M, where N counts factories across the process and M
 * counts threads within one factory, so the second factory's third thread is pool-2-thread-3.
 * Every thread is forced to non-daemon status and normal priority, whatever the creating thread's
 * settings are.
 */
package app.signal;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class PoolThreadFactory implements ThreadFactory {
    private static final AtomicInteger poolCounter = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadCounter = new AtomicInteger(1);
    private final String namePrefix;

    PoolThreadFactory() {
        SecurityManager securityManager = System.getSecurityManager();
        // Threads join the security manager's group if one is installed, otherwise the
        // constructing thread's group.
        this.group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        this.namePrefix = "pool-" + poolCounter.getAndIncrement() + "-thread-";
    }

    @Override
    public final Thread newThread(Runnable r) {
        // A stack size of 0 asks for the platform default.
        Thread thread = new Thread(this.group, r, this.namePrefix + this.threadCounter.getAndIncrement(), 0);
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        if (thread.getPriority() != Thread.NORM_PRIORITY) {
            thread.setPriority(Thread.NORM_PRIORITY);
        }
        return thread;
    }
}
