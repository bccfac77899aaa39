// Stand-in for the stats SDK's game part BDGameSDK (com.baidu.mtjstatsdk.game), with only the
// members the SDK calls. There is no stats server here: both calls are only logged.
package com.baidu.mtjstatsdk.game;

import android.content.Context;
import android.util.Log;

public class BDGameSDK {

    private static final String TAG = "mtj.BDGameSDK";

    public static void initGame(Context context, String appKey) {
        Log.d(TAG, "initGame " + appKey);
    }

    public static void setAccount(Context context, String account, String appKey) {
        Log.d(TAG, "setAccount " + account + " " + appKey);
    }
}
