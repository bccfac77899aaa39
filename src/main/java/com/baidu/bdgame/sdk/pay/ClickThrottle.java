package com.baidu.bdgame.sdk.pay;

import android.os.SystemClock;

public class ClickThrottle {

    private static final long MIN_INTERVAL_MS = 1000;

    private static long lastClickTime;

    /**
     * False when the previous accepted click was less than a second ago; otherwise records this
     * click and returns true.
     */
    public static boolean passesThrottle() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
