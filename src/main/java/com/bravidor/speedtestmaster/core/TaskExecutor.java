/*
 * Provides one thread pool, created lazily on the first getInstance(), shared by every caller of
 * getInstance().
 */
package com.bravidor.speedtestmaster.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static volatile TaskExecutor INSTANCE;
    private final ExecutorService executor;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private final int corePoolSize;
    private final int maxPoolSize;

    public TaskExecutor() {
        // Pool limits come from the CPU count: with 4 CPUs max is min(9, 8) = 8 and core is 5;
        // with 8 CPUs core CPU+1 = 9 is not below 8, so core falls back to 6.
        maxPoolSize = Math.min(MAX_POOL_SIZE, 8);
        corePoolSize = CORE_POOL_SIZE < maxPoolSize ? CORE_POOL_SIZE : 6;
        // With an unbounded queue, tasks beyond the core threads wait in the queue instead of
        // growing the pool.
        executor = new ThreadPoolExecutor(corePoolSize,
                                            maxPoolSize,
                                            500L,
                                            TimeUnit.MILLISECONDS,
                                            new LinkedBlockingQueue<>());
    }

    public static TaskExecutor getInstance() {
        // Double-checked locking; the volatile field makes the built instance visible to other
        // threads.
        if (INSTANCE == null) {
            synchronized (TaskExecutor.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TaskExecutor();
                }
            }
        }
        return INSTANCE;
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Future submit(Runnable runnable) {
        return executor.submit(runnable);
    }
}
