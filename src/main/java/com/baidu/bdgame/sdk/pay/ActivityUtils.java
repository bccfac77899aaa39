package com.baidu.bdgame.sdk.pay;

import android.app.Activity;

public class ActivityUtils {

    /**
     * True while the activity is there and not finishing, so a dialog or task may still use it.
     */
    public static boolean isActive(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}
