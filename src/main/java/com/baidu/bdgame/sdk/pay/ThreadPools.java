package com.baidu.bdgame.sdk.pay;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors for background work: one shared pool, or new ones owned by the caller.
 */
public final class ThreadPools {

    private static final int SHARED_POOL_SIZE = 4;

    private static ExecutorService sharedExecutor;

    private ThreadPools() {
    }

    /**
     * The pool shared by all callers; its threads are never more than SHARED_POOL_SIZE.
     */
    public static synchronized ExecutorService getExecutor() {
        if (sharedExecutor == null) {
            sharedExecutor = Executors.newFixedThreadPool(SHARED_POOL_SIZE);
        }
        return sharedExecutor;
    }

    public static ExecutorService newExecutor() {
        return Executors.newCachedThreadPool();
    }

    public static ExecutorService createExecutor() {
        return newExecutor();
    }

    /**
     * Runs its tasks one at a time, in the order they were submitted.
     */
    public static ExecutorService newSerialExecutor() {
        return Executors.newSingleThreadExecutor();
    }
}
