package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception of the app's process with the SDK version before the handler that
 * was in place before init takes it over.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static final CrashReporter INSTANCE = new CrashReporter();

    private Thread.UncaughtExceptionHandler previous;

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("BaiduPlatformSDK", "crash in " + thread.getName() + ", sdk " + SdkConstants.SDK_VERSION, throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
