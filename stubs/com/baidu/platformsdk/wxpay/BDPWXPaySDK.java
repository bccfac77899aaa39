// Stand-in for the WeChat pay plug-in's BDPWXPaySDK (com.baidu.platformsdk.wxpay), with only the
// members the SDK calls. It stands for WeChat and the plug-in being installed (fixed versions 1), a
// payment answers cancel (3) and an update installs nothing.
package com.baidu.platformsdk.wxpay;

import android.app.Activity;
import android.content.Context;

public class BDPWXPaySDK {

    public static BDPWXPayVersion getBDPWXPayVersion(Context context) {
        return new BDPWXPayVersion(1, 1, 1);
    }

    public static void pay(Activity activity, String parameter, IPayCallback callback) {
        callback.onCallback(3, "cancel");
    }

    public static void updateApp(Context context, int upgradeVersion, String upgradeUrl,
            IPayCallback callback) {
        callback.onCallback(-1, null);
    }
}
