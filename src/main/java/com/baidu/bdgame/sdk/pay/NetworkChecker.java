package com.baidu.bdgame.sdk.pay;

import android.content.Context;

public class NetworkChecker {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
