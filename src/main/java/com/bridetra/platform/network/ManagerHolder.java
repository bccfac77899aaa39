package com.bridetra.platform.network;

/**
 * Holds the single DkHttpRequestSender, created together with the holder the first time it is
 * requested.
 */
public class ManagerHolder {
    private static final Object LOCK = new Object();

    private static ManagerHolder instance = null;

    private DkHttpRequestSender manager = null;

    public static DkRequestSender getManager() {
        return getInstance().manager;
    }

    private static ManagerHolder getInstance() {
        // The lock keeps two threads from creating separate holders, which would mean two
        // managers.
        synchronized (LOCK) {
            if (null == instance) {
                instance = new ManagerHolder();
            }
        }
        return instance;
    }

    private ManagerHolder() {
        manager = new DkHttpRequestSender();
    }


}
