package com.baidu.bdgame.sdk.pay;

import android.content.Context;

/**
 * The game lifecycle states (GameLifecycle) under the name the login panels report them by.
 */
public class OperationLogger {

    private OperationLogger() {
    }

    public static void onEnterState(Context context, int stateCode) {
        GameLifecycle.onEnterState(context, stateCode);
    }
}
