/*
 * Base for tasks whose four hooks (prepare, begin, result, end) run on the main thread. Each post
 * method queues one hook on a Handler bound to the main Looper, so the hooks run later, in the
 * order they were posted, whatever thread posts them. Every hook gets the application context
 * captured at construction. Any exception a hook throws is printed and swallowed rather than
 * crashing the main thread.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadTask implements Cancellable {

    private Context appContext;

    public MainThreadTask(Context context) {
        // Only the application context is kept, so queued work does not hold on to an Activity. A
        // null context throws NullPointerException here.
        this.appContext = context.getApplicationContext();
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    protected void onPrepare(Context context) {
        // optional
    }

    protected abstract void onBegin(Context context);

    protected abstract void onResult(Context context, int statusCode, String message);

    protected abstract void onEnd(Context context);

    final void postBegin() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onBegin(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    final void postPrepare() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onPrepare(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    final void postResult(final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onResult(appContext, code, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    final void postEnd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onEnd(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
