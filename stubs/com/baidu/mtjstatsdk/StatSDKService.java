// Stand-in for the stats SDK's StatSDKService (com.baidu.mtjstatsdk), with only the members the SDK
// calls. There is no stats server here: every call is only logged. getCuid gives the device's
// Android id as the client user id.
package com.baidu.mtjstatsdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class StatSDKService {

    private static final String TAG = "StatSDKService";

    public static void setAppChannel(Context context, String channel, boolean withCuid,
            String appKey) {
        Log.d(TAG, "setAppChannel " + channel + " " + appKey);
    }

    public static void setDebugOn(boolean debugOn, String appKey) {
        Log.d(TAG, "setDebugOn " + debugOn + " " + appKey);
    }

    public static void setAppVersionName(String versionName, String appKey) {
        Log.d(TAG, "setAppVersionName " + versionName + " " + appKey);
    }

    public static String getCuid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void onEvent(Context context, String eventId, String label, int acc,
            String appKey) {
        Log.d(TAG, "onEvent " + eventId + " " + label + " " + acc + " " + appKey);
    }

    public static void onResume(Context context, String appKey) {
        Log.d(TAG, "onResume " + appKey);
    }

    public static void onPause(Context context, String appKey) {
        Log.d(TAG, "onPause " + appKey);
    }
}
