// Stand-in for the push SDK's PushManager (com.baidu.android.pushservice), with only the members the
// SDK calls. There is no push service here: starting work binds to nothing and tags go nowhere;
// both are only logged. Messages reach the app's PushMessageReceiver as broadcasts (see there).
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class PushManager {

    private static final String TAG = "PushManager";

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.d(TAG, "startWork loginType=" + loginType + " apiKey=" + apiKey);
    }

    public static void setTags(Context context, List<String> tags) {
        Log.d(TAG, "setTags " + tags);
    }
}
