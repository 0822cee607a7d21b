/*
 * Supplies one lazily created shared thread pool, sized from the CPU count, that callers feed
 * through submit.
 */
package com.bravidor.speedtestmaster.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理类
 */
public class TaskManager {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_THRESHOLD = 6;
    private static final int MAXIMUM_THRESHOLD = 8;
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 500;
    private final ExecutorService executorService;
    private int corePoolSize;
    private int maximumPoolSize;
    private volatile static TaskManager instance;

    public TaskManager(){
        // Max is the smaller of 2×CPUs+1 and 8; core is CPUs+1 when that is below max, else 6.
        // Example: 4 CPUs give max 8 and core 5, and 8 CPUs give max 8 and core 6.
        maximumPoolSize = (MAXIMUM_POOL_SIZE < MAXIMUM_THRESHOLD) ? MAXIMUM_POOL_SIZE : MAXIMUM_THRESHOLD;
        corePoolSize = (CORE_POOL_SIZE < maximumPoolSize) ? CORE_POOL_SIZE : CORE_THRESHOLD;
        // An unbounded queue never reports full, so the executor never grows past corePoolSize
        // threads and extra tasks wait in order.
        executorService = new ThreadPoolExecutor(corePoolSize,
                maximumPoolSize,
                KEEP_ALIVE,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public static TaskManager getInstance(){
        if(instance==null){
            synchronized (TaskManager.class){
                if(instance==null){
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public void submit(Runnable task){
        executorService.execute(task);
    }

    /**
     * After this, submit on the shared pool throws RejectedExecutionException under the default
     * policy, and getInstance keeps returning that pool.
     */
    public void shutdown(){
        executorService.shutdown();
    }
}
