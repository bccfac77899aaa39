/*
 * Runs a Callable on HttpClient's shared executor and reports to a ResultCallback4: code 0 with
 * "ok" and the value for a non-null result, Integer.MIN_VALUE otherwise.
 */
package com.baidu.bdgame.sdk.pay;

import java.util.concurrent.Callable;

public class CallableTask<T> {
    private Callable<T> callable;
    private ResultCallback4<T> callback;

    public CallableTask(Callable<T> callable, ResultCallback4<T> callback) {
        this.callable = callable;
        this.callback = callback;
    }

    /**
     * Returns at once; the callable and the callback both run on the executor thread, not the
     * caller's.
     */
    public void execute() {
        HttpClient.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                runCallable();
            }
        });
    }
    private void runCallable() {
        try {
            T result = callable.call();
            // With no callback the callable still runs, and its result is discarded.
            if (callback == null) {
                return;
            }
            if (result == null) {
                // A null result is reported as Integer.MIN_VALUE. Exceptions are printed and
                // reported the same way.
                callback.onResult(Integer.MIN_VALUE, null, null);
            } else {
                callback.onResult(0, "ok", result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // The message is e.toString(), the exception class name followed by its message.
                callback.onResult(Integer.MIN_VALUE, e.toString(), null);
            }
        }
    }
}
