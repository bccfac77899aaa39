package com.baidu.bdgame.sdk.pay;

import android.os.SystemClock;

/**
 * Wall-clock time in milliseconds. Once the server time is known it is kept from then on by the
 * elapsed-realtime clock, so changes to the device clock do not move it.
 */
public final class Clock {

    private static boolean serverTimeSet = false;
    /**
     * Server time minus elapsed realtime, taken when the server time was set.
     */
    private static long serverOffset;

    private Clock() {
    }

    public static synchronized void setServerTime(long serverTime) {
        serverOffset = serverTime - SystemClock.elapsedRealtime();
        serverTimeSet = true;
    }

    public static long now() {
        return toTimeMillis(SystemClock.elapsedRealtime());
    }

    /**
     * Turns a SystemClock.elapsedRealtime() reading into wall-clock time; before the server time
     * is set, the device clock is used.
     */
    public static synchronized long toTimeMillis(long elapsedRealtime) {
        if (serverTimeSet) {
            return elapsedRealtime + serverOffset;
        }
        return elapsedRealtime + System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}
