package com.baidu.bdgame.sdk.pay;

import android.os.Handler;
import android.os.Looper;

/**
 * Wraps a result callback so that its result is delivered on the main thread, whatever thread
 * reports it. A null callback gives a wrapper that drops the result.
 */
public final class CallbackUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CallbackUtil() {
    }

    public static <T> ResultCallback<T> wrap(final ResultCallback4<T> callback) {
        return new ResultCallback<T>() {

            @Override
            public void onResult(final int resultCode, final String resultDesc, final T extraData) {
                if (callback == null) {
                    return;
                }
                // On the main thread the callback runs at once, as in MainThreadCallback.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onResult(resultCode, resultDesc, extraData);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(resultCode, resultDesc, extraData);
                        }
                    });
                }
            }
        };
    }
}
