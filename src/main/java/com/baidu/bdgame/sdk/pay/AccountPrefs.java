/*
 * Reads saved login values from SharedPreferences named after the device IMSI, falling back to a
 * fixed name when there is none, so the values are kept per SIM.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountPrefs {

    private static final int PREFS_MODE = 0x8000;

    /**
     * The file name is the IMSI when DeviceInfo returns one, otherwise "snsPreferences";
     * PREFS_MODE is passed through unchanged as the mode.
     */
    private static SharedPreferences getPrefs(Context context) {
        String imsi = DeviceInfo.getImsi(context);
        if (null == imsi) {
            imsi = "snsPreferences";
        }
        return context.getSharedPreferences(imsi, PREFS_MODE);
    }

    /**
     * Returns null when the key is absent, as do the other string getters; isAutoLogin defaults to
     * false.
     */
    public static String getUserName(Context context) {
        return getPrefs(context).getString("userName", null);
    }

    public static String getAutoLoginSign(Context context) {
        return getPrefs(context).getString("autoLoginSign", null);
    }

    public static boolean isAutoLogin(Context context) {
        return getPrefs(context).getBoolean("autoLogin", false);
    }

    public static String getSimNum(Context context) {
        return getPrefs(context).getString("simNum", null);
    }
}
