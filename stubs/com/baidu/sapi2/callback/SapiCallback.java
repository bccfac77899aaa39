/*
 * Stand-in for the passport sign-in library's callback (com.baidu.sapi2.callback.SapiCallback).
 * The stand-in calls, on the main thread: onStart, then onSuccess or onFailure, then onFinish.
 */
package com.baidu.sapi2.callback;

public interface SapiCallback<R> {
    void onStart();

    void onFinish();

    void onSuccess(R result);

    void onFailure(R result);
}
