/*
 * Stand-in for the passport sign-in library's statistics (com.baidu.sapi2.utils.StatService). There
 * is no statistics server here, so an event is only written to the log.
 */
package com.baidu.sapi2.utils;

import android.util.Log;

public class StatService {
    public static void onEvent(StatEvent event) {
        Log.d("SapiStandIn", "stat event " + event);
    }
}
