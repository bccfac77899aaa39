/*
 * Runs the SDK's one-time application setup when the app process starts.
 */
package com.baidu.gamesdk;

import android.app.Application;

public class BDGameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BDGameSDK.initApplication(this);
    }
}
