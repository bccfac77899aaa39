/*
 * Main-thread task. When its begin hook runs, it sends the held request through the shared
 * HttpClient with the held callback. Its result hook reports a status and message to that callback
 * with a null result.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

/**
 * 维护等待请求结果的事务。
 */

public class ResultTask<T> extends MainThreadTask {

    private BaseRequest<T> request;
    private HttpClient requestManager;
    private ResultCallback4<T> callback;

    public ResultTask(Context context, BaseRequest<T> request, ResultCallback4<T> callback) {
        super(context);
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected final void onBegin(Context context) {
        requestManager = HttpClient.getInstance();
        requestManager.send(request, callback);
    }

    @Override
    protected final void onResult(Context context, int statusCode, String message) {
        if (callback != null) {
            callback.onResult(statusCode, message, null);
        }
    }

    @Override
    protected final void onEnd(Context context) {
    }

    @Override
    public final void cancel() {
        // requestManager is assigned only in onBegin, so cancelling before that hook has run on
        // the main thread does nothing.
        if (requestManager != null) {
            requestManager.cancel();
            requestManager = null;
        }
    }

}
