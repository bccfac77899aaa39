package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfo {

    /**
     * 0 为竖屏, 1 为横屏
     */
    public static int getOrientation(Context context) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 1;
        }
        return 0;
    }

    public static int dpToPx(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return ResourceUtils2.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ResourceUtils2.getScreenHeight(context);
    }

    public static String getImei(Context context) {
        return getTelephonyManager(context).getDeviceId();
    }

    public static String getImsi(Context context) {
        return getTelephonyManager(context).getSubscriberId();
    }

    public static String getSimSerialNumber2(Context context) {
        return getTelephonyManager(context).getSimSerialNumber();
    }

    /**
     * The first three digits of the registered operator's numeric name, or "" when it has none.
     */
    public static String getMobileCountryCode(Context context) {
        String operator = getTelephonyManager(context).getNetworkOperator();
        if (operator == null || operator.length() < 3) {
            return "";
        }
        return operator.substring(0, 3);
    }

    /**
     * The digits after the country code in the registered operator's numeric name, or "".
     */
    public static String getMobileNetworkCode(Context context) {
        String operator = getTelephonyManager(context).getNetworkOperator();
        if (operator == null || operator.length() < 3) {
            return "";
        }
        return operator.substring(3);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
