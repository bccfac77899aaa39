package com.baidu.bdgame.sdk.pay;

import android.app.Activity;

/**
 * Turns an SDK screen to the orientation the game chose at init (SdkConstants.loginState: 0
 * landscape, 1 portrait, 4 sensor, the values of ActivityInfo.SCREEN_ORIENTATION_*).
 */
public final class ScreenOrientation {

    private ScreenOrientation() {
    }

    public static void applyOrientation(Activity activity) {
        activity.setRequestedOrientation(SdkConstants.loginState);
    }
}
