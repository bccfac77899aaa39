/*
 * Refreshes the login session in the background when RequestContext reports a logged-in user, and
 * reports stages to a MainThreadTask through postPrepare, postBegin, postEnd and postResult. start
 * picks the path. refreshSession sends an SdkInitRequest through a fresh HttpClient on each
 * attempt. cancel sets a flag shared with the background thread and cancels both the current
 * client and the listener.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

public class LoginFlow implements Cancellable {
    private Context context;
    private boolean cancelled = false;
    private MainThreadTask listener;
    private static final int MAX_RETRIES = 3;

    public LoginFlow(Context context, MainThreadTask listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public synchronized void cancel() {
        cancelled = true;
        if (executor != null) {
            executor.cancel();
        }
        if (listener != null) {
            listener.cancel();
        }
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }



    /**
     * 已登录时在后台刷新会话，请求失败可以重试三次
     */
    public void start() {
        if (RequestContext.getInstance().isLoggedIn()) {
            HttpClient.getBackgroundExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    if (isCancelled()) {
                        return;
                    }
                    // Login state is checked again because it may change between submit and run.
                    if (RequestContext.getInstance().isLoggedIn()) {
                        boolean success = refreshSession();
                        // A false result posts nothing more here: refreshSession has already
                        // posted the error, or the flow was cancelled.
                        if (success) {
                            notifySuccess();
                            notifyFallback();
                        }
                    } else {
                        notifyFallback();
                    }
                }
            });

        } else {
            // The not-logged path runs on the caller's thread: postPrepare, then postBegin.
            notifyNotLogged();
            notifyFallback();
        }
    }

    private HttpClient executor;
    /**
     * 创建新的通信实例并保存，以便cancel时取消
     */
    private synchronized HttpClient acquireExecutor() {
        executor = HttpClient.newClient();
        return executor;
    }

    private boolean refreshSession() {
        boolean configured = true;
        boolean redirect = false;
        int retries = 0;
        // retries runs 0 to 3, so up to four attempts (one plus three retries) are made before the
        // error is posted.
        while (configured && (retries <= MAX_RETRIES)) {
            HttpClient httpClient = acquireExecutor();
            // Session,请求失败可以重试三次
            SdkInitRequest request = SdkInitRequest.create(context, redirect);
            httpClient.send(request, null);
            if (isCancelled()) {
                return false;
            }
            redirect = request.isRedirected();
            int code = request.getResultCode();
            if (code == 0) {
                return true;
            }
            configured = request.isConfigured();
            // An unconfigured result stops at once and is reported without retrying.
            if (!configured) {
                notifyError(code, request.getErrorMessage());
                return false;
            }
            ++retries;
            if (retries > MAX_RETRIES) {
                // 超过最大的重试容错
                notifyError(code, request.getErrorMessage());
                return false;
            }
        }
        return true;
    }

    private void notifyError(int code, String message) {
        // Every report path uses listener without a null check, so start needs a non-null
        // listener.
        listener.postResult(code, message);
    }
    private void notifySuccess() {
        listener.postEnd();
    }
    private void notifyNotLogged() {
        listener.postPrepare();
    }
    private void notifyFallback() {
        listener.postBegin();
    }


}
