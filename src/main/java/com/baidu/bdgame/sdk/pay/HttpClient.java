package com.baidu.bdgame.sdk.pay;

import android.net.Proxy;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Sends a request: POSTs its bytes to the request's URL, hands the reply to the request and then
 * dispatches the result to the callback on the main thread. Called on the main thread it runs on
 * an executor; called on any other thread it runs there and returns when the result is set.
 */
public class HttpClient {

    private static final int TIMEOUT_MS = 15000;

    private static final int NET_ERROR = -1;
    private static final int DATA_ERROR = -2;

    private static HttpClient instance;
    private static ExecutorService backgroundExecutor;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Requests in flight on this client; cancel marks and disconnects them.
     */
    private final Set<Call> calls = new HashSet<Call>();

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * A client of its own, so that cancel stops only what was sent through it.
     */
    public static HttpClient newClient() {
        return new HttpClient();
    }

    public static ExecutorService getExecutor() {
        return ThreadPools.getExecutor();
    }

    public static synchronized ExecutorService getBackgroundExecutor() {
        if (backgroundExecutor == null) {
            backgroundExecutor = ThreadPools.newExecutor();
        }
        return backgroundExecutor;
    }

    public <T> void send(final BaseRequest<T> request, final ResultCallback4<T> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    perform(request, callback);
                }
            });
        } else {
            perform(request, callback);
        }
    }

    public <T> void execute(BaseRequest<T> request, ResultCallback4<T> callback) {
        send(request, callback);
    }

    public <T> void request(BaseRequest<T> request, ResultCallback4<T> callback) {
        send(request, callback);
    }

    /**
     * Stops every request in flight on this client; their callbacks are not called.
     */
    public void cancel() {
        synchronized (calls) {
            for (Call call : calls) {
                call.cancel();
            }
            calls.clear();
        }
    }

    private <T> void perform(final BaseRequest<T> request, final ResultCallback4<T> callback) {
        Call call = new Call();
        synchronized (calls) {
            calls.add(call);
        }
        try {
            byte[] data = request.buildRequestData();
            if (data == null) {
                request.setResult(DATA_ERROR, request.formatValue("request data error"));
            } else {
                byte[] reply = null;
                for (int i = 0; reply == null && i <= request.getRetryCount() && !call.isCancelled(); i++) {
                    reply = call.post(request, data);
                }
                if (reply == null) {
                    request.setResult(NET_ERROR, request.getNetErrorMessage("%s", "network error"));
                } else {
                    request.onReceive(reply);
                }
            }
        } finally {
            synchronized (calls) {
                calls.remove(call);
            }
        }
        if (call.isCancelled()) {
            request.onCancel(callback);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.dispatch(callback);
            }
        });
    }

    /** The whole stream, closed after; the DK half reads its replies with it too. */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * One request's connection.
     */
    private static class Call {

        private boolean cancelled;
        private HttpURLConnection connection;

        synchronized boolean isCancelled() {
            return cancelled;
        }

        void cancel() {
            HttpURLConnection conn;
            synchronized (this) {
                cancelled = true;
                conn = connection;
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        /**
         * Returns the reply body, or null when the server cannot be reached or does not answer
         * with 200.
         */
        byte[] post(BaseRequest<?> request, byte[] data) {
            HttpURLConnection conn = null;
            try {
                conn = open(request.getUrl());
                synchronized (this) {
                    if (cancelled) {
                        return null;
                    }
                    connection = conn;
                }
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                request.addHeaders(conn);
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                return readAll(conn.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private static HttpURLConnection open(String url) throws IOException {
            String host = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            if (host != null && port != -1) {
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        new InetSocketAddress(host, port));
                return (HttpURLConnection) new URL(url).openConnection(proxy);
            }
            return (HttpURLConnection) new URL(url).openConnection();
        }
    }
}
