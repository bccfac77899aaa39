/*
 * Static lifecycle bridge for the game SDK. init stores only the SDK app id; the platform id and
 * key it receives are not kept. onResume and onPause forward to DKGameSDK with that id, and
 * onCreate, onEnterState and onExitState do nothing. init must run before the resume and pause
 * hooks for either of them to have any effect.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.game.DKGameSDK;

public class GameLifecycle {

    private static String appId;

    private GameLifecycle() {
    }

    public static void init(Context context, String platformAppId, String platformAppKey, String sdkAppId) {
        try {
            appId = sdkAppId;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onCreate(Context context) {
    }

    public static void onEnterState(Context context, int stateCode) {
    }

    public static void onExitState(Context context, int stateCode) {
    }

    public static void onResume(Context context) {
        try {
            // A null or empty id skips the call instead of passing it on. That happens before init
            // runs, or when init was given an empty sdkAppId.
            if (!TextUtils.isEmpty(appId)) {
                DKGameSDK.onResume(context, appId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause(Context context) {
        try {
            if (!TextUtils.isEmpty(appId)) {
                DKGameSDK.onPause(context, appId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface EventType {
        int EVENT_1 = 1;
        int EVENT_2 = 2;
        int EVENT_3 = 3;
        int EVENT_4 = 4;
        int EVENT_5 = 5;
        int EVENT_6 = 6;
    }

    public interface StateCode {
        int STATE_0 = 0;
        int STATE_1 = 1;
        int STATE_2 = 2;
        int STATE_3 = 3;
        int STATE_4 = 4;
        int STATE_5 = 5;
        int STATE_6 = 6;
        int STATE_7 = 7;
        int STATE_8 = 8;
        int STATE_9 = 9;
        int STATE_10 = 10;
        int STATE_11 = 11;
    }

}
