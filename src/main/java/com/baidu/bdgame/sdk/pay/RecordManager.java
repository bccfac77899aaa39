package com.baidu.bdgame.sdk.pay;

import android.content.Context;

/**
 * The statistics records under the name their callers use; StatReporter does the work.
 */
public final class RecordManager {

    private RecordManager() {
    }

    public static void init(Context context) {
        StatReporter.init(context);
    }

    public static void report(Context context, LogTag record) {
        StatReporter.report(context, record);
    }

    public static void reportPending(Context context) {
        StatReporter.reportPending(context);
    }

    public static void stop() {
        StatReporter.stop();
    }
}
