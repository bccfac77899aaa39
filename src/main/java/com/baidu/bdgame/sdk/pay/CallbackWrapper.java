package com.baidu.bdgame.sdk.pay;

/**
 * Same as CallbackUtil.wrap.
 */
public final class CallbackWrapper {

    private CallbackWrapper() {
    }

    public static <T> ResultCallback<T> wrap(ResultCallback4<T> callback) {
        return CallbackUtil.wrap(callback);
    }
}
